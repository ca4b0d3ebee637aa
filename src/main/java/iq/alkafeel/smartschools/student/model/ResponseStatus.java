/*
 * Holds the two numeric codes and two text fields of a server status, read from a JSON object by
 * responseStatus.
 */
package iq.alkafeel.smartschools.student.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseStatus {
    public int status_code, person_state;
    public String status, reason;

    public ResponseStatus(int status_code,int person_state, String status, String reason) {
        this.status_code = status_code;
        this.person_state = person_state;
        this.status = status;
        this.reason = reason;

    }

    public static ResponseStatus responseStatus(JSONObject jo) throws JSONException {
        String reason=jo.getString("message");
        // Android's org.json returns a JSON null from getString as the text null, so that text is
        // turned back into a real null; missing keys throw JSONException.
        if (reason.equals("null")) reason=null;
        return new ResponseStatus(jo.getInt("status_code"),jo.getInt("person_state"),jo.getString("status"), reason);
    }
}
