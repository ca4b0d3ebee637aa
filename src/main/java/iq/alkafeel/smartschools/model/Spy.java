/*
 * Holds one Spy record as given: its own id and year id, the owning Person and Class, image URL,
 * note, state, two final-score strings, app state, message, year name, fee and m_date. Globals
 * copies its id, m_date and appState for persons whose type is not 2. Only imageUrl and m_date can
 * change after construction.
 */
package iq.alkafeel.smartschools.model;

public class Spy {
    private int id, yearId, state, appState;
    private Person person;
    private Class stClass;
    private String imageUrl, note, finalScore, finalScore2, message, yearName,fee;

    private String m_date;

    /**
     * Many neighbouring parameters are Strings, so argument order matters: fee comes before m_date
     * here, the reverse of how the fields are declared.
     */
    public Spy(int id, Person person, int yearId, Class stClass, String imageUrl, String note, int state, String finalScore, String finalScore2, int appState, String message, String yearName,String fee, String m_date) {
        this.id = id;
        this.person = person;
        this.yearId = yearId;
        this.stClass = stClass;
        this.imageUrl = imageUrl;
        this.note = note;
        this.state = state;
        this.finalScore = finalScore;
        this.finalScore2 = finalScore2;
        this.appState = appState;
        this.message = message;
        this.yearName = yearName;
        this.m_date = m_date;
        this.fee=fee;
    }

    public int getId() {
        return id;
    }

    public Person getPerson() {
        return person;
    }

    public Class getStClass() {
        return stClass;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNote() {
        return note;
    }

    public int getState() {
        return state;
    }

    public String getFinalScore() {
        return finalScore;
    }

    public String getFinalScore2() {
        return finalScore2;
    }

    public int getAppState() {
        return appState;
    }

    public String getMessage() {
        return message;
    }

    public String getYearName() {
        return yearName;
    }

    public int getYearId() {
        return yearId;
    }

    public String getM_date() {
        return m_date;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setM_date(String m_date) {
        this.m_date = m_date;
    }

    public String getFee() {
        return fee;
    }

    @Override
    public String toString() {
        // An ArrayAdapter or String.valueOf shows the year name for this object, because both use
        // toString.
        return yearName;
    }
}
