/*
 * Holds a student info reply. The status and update time go to the Response base class, and each
 * parsed section is attached afterwards through its setter. A section never set stays null, which
 * differs from a section set to an empty list. Only setters exist for the sections; accepted has a
 * getter and a setter.
 */
package iq.alkafeel.smartschools.student.model;

import java.util.List;

/**
 * Reply of student/info. The result is the reply's update time (m_date), null when the status was
 * refused; accepted is set once the status passed. Each section holds what was parsed and stored
 * from the reply.
 */
public class InfoResponse extends Response<String> {

    /**
     * False until setAccepted(true) is called; constructing the reply never marks it accepted,
     * whatever its status.
     */
    private boolean accepted;

    /**
     * Each section field stays null until its setter runs.
     */
    private List<Rating> ratings;
    private List<Behavior> behaviors;
    private List<Absence> absences;
    private List<Vacation> vacations;
    private List<Contact> contacts;
    private List<Message> messages;
    private List<Topic> topics;
    private List<Notification> notifications;
    private List<TimeTableItem> timetableItems;
    private List<MonthlyTableItem> monthlyTimetableItems;
    private List<SchoolCalendarItem> schoolCalendarItems;
    private List<Course> courses;
    private List<Mark> marks;

    public InfoResponse(ResponseStatus status, String m_date) {
        // Both arguments go straight to the Response constructor; this class adds no check on
        // them.
        super(status, m_date);
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public void setRatings(List<Rating> ratings) {
        this.ratings = ratings;
    }

    public void setBehaviors(List<Behavior> behaviors) {
        this.behaviors = behaviors;
    }

    public void setAbsences(List<Absence> absences) {
        this.absences = absences;
    }

    public void setVacations(List<Vacation> vacations) {
        this.vacations = vacations;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    public void setTimetableItems(List<TimeTableItem> timetableItems) {
        this.timetableItems = timetableItems;
    }

    public void setMonthlyTimetableItems(List<MonthlyTableItem> monthlyTimetableItems) {
        this.monthlyTimetableItems = monthlyTimetableItems;
    }

    public void setSchoolCalendarItems(List<SchoolCalendarItem> schoolCalendarItems) {
        this.schoolCalendarItems = schoolCalendarItems;
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
    }

    public void setMarks(List<Mark> marks) {
        this.marks = marks;
    }
}
