/*
 * Holds one Tpy record, all fixed at construction: id, owning Person, year id and name, image URL,
 * state, app state, message and m_date. Globals copies its id, m_date and appState for persons of
 * type 2.
 */
package iq.alkafeel.smartschools.model;

public class Tpy {

    private int id;
    private Person person;
    private int yearId;
    private String imageUrl;
    private int state;
    private int appState;
    private String message;
    private String yearName;
    private String m_date;

    public Tpy(int id, Person person, int yearId, String imageUrl, int state, int appState, String message, String yearName, String m_date) {
        this.id = id;
        this.person = person;
        this.yearId = yearId;
        this.imageUrl = imageUrl;
        this.state = state;
        this.appState = appState;
        this.message = message;
        this.yearName = yearName;
        this.m_date = m_date;
    }

    public int getId() {
        return id;
    }

    public Person getPerson() {
        return person;
    }

    public int getYearId() {
        return yearId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getState() {
        return state;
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

    public String getM_date() {
        return m_date;
    }

    @Override
    public String toString() {
        // An ArrayAdapter or String.valueOf shows the year name for this object, because both use
        // toString.
        return yearName;
    }
}
