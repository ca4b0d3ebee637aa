/*
 * Bundles the outcome of a login: a login status, a version status, the person, and that person's
 * Spy and Tpy lists. The nested LoginStatus and VersionStatus are plain holders with public
 * fields, and loginStatus builds a LoginStatus from a JSON object.
 */
package iq.alkafeel.smartschools.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse {

    private LoginStatus status;
    private VersionStatus versionStatus;
    private Person person;
    /**
     * The constructor does not set this, so it reads 0 until setPersonId is called.
     */
    private int personId;
    private List<Spy> spies;
    private List<Tpy> tpies;

    public LoginResponse(LoginStatus status, VersionStatus versionStatus, Person person, List<Spy> spies, List<Tpy> tpies) {
        this.status = status;
        this.versionStatus = versionStatus;
        this.person = person;
        this.spies = spies;
        this.tpies = tpies;
    }

    public LoginStatus getStatus() {
        return status;
    }

    public Person getPerson() {
        return person;
    }

    public List<Spy> getSpies() {
        return spies;
    }

    public List<Tpy> getTpies() {
        return tpies;
    }

    public VersionStatus getVersionStatus() {
        return versionStatus;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }


    public static class LoginStatus {
        public int statusCode;
        public int personState;
        public String status;
        public String message;

        public LoginStatus(int statusCode, int personState, String status, String message) {
            this.statusCode = statusCode;
            this.personState = personState;
            this.status = status;
            this.message = message;
        }
    }

    public static class VersionStatus {
        public int statusCode;
        public String status;
        public String message;

        public VersionStatus(int statusCode, String status, String message) {
            this.statusCode = statusCode;
            this.status = status;
            this.message = message;
        }
    }

    /**
     * Reads status_code, person_state, status and message. getInt accepts a number or a numeric
     * string such as "5", but throws JSONException for a missing key or a value like "abc";
     * getString throws only when the key is missing.
     */
    public static LoginStatus loginStatus(JSONObject jsonObject) throws JSONException {
        return new LoginStatus(
                jsonObject.getInt("status_code"),
                jsonObject.getInt("person_state"),
                jsonObject.getString("status"),
                jsonObject.getString("message"));
    }

}
