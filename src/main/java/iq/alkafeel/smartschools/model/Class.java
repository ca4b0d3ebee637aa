/*
 * Holds an id, title, year id and supervisor name exactly as given; only the supervisor can be
 * replaced after construction.
 */
package iq.alkafeel.smartschools.model;

public class Class {

    private int id;
    private String title;
    /**
     * Spy keeps its own yearId next to its Class, and nothing here checks that the two agree.
     */
    private int yearId;
    private String supervisor;

    public Class(int id, String title, int yearId, String supervisor) {
        this.id = id;
        this.title = title;
        this.yearId = yearId;
        this.supervisor = supervisor;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getYearId() {
        return yearId;
    }

    public String getSupervisor() {
        return supervisor;
    }

    public void setSupervisor(String supervisor) {
        this.supervisor = supervisor;
    }
}
