package iq.alkafeel.smartschools.student.model;

import android.app.Activity;
import android.view.View;

import com.raizlabs.android.dbflow.structure.BaseModel;

import iq.alkafeel.smartschools.student.interfaces.MainViewSubItem;
import iq.alkafeel.smartschools.student.interfaces.StudentMainCallbacks;

/**
 * One mark of a student year in a course; the mark text is stored in the mark2 column, course and
 * type are stored by their keys.
 */
public class Mark extends BaseModel implements MainViewSubItem {

    private int id;

    private String mark;

    private MarkType type;

    /**
     * Must be non-null before toString or onClick is called. onClick passes it to the hosting
     * activity, which must implement StudentMainCallbacks, or the cast fails.
     */
    private Course course;

    private int spyId;

    private long date;

    private boolean seen;

    /**
     * No-argument constructor for DBFlow to create instances when it loads rows.
     */
    public Mark() {
    }

    /**
     * seen is not an argument and starts false.
     */
    public Mark(int id, String mark, MarkType type, Course course, int spyId, long date) {
        this.id = id;
        this.mark = mark;
        this.type = type;
        this.course = course;
        this.spyId = spyId;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public MarkType getType() {
        return type;
    }

    public void setType(MarkType type) {
        this.type = type;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public int getSpyId() {
        return spyId;
    }

    public void setSpyId(int spyId) {
        this.spyId = spyId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    /**
     * "course : mark", as the mark lists show it; also the text of the new mark notification.
     */
    @Override
    public String toString() {
        // Throws when course is null, and so do the list title and the notification text that are
        // built from it.
        return course.getName() + " : " + mark;
    }

    @Override
    public String getMainViewSubItemTitle() {
        return toString();
    }

    @Override
    public String getMainViewSubItemText() {
        // type must be set as well, because its toString becomes the subtitle.
        return type.toString();
    }

    /**
     * Opens the marks of this mark's course.
     */
    @Override
    public void onClick(Activity activity, int position, View view) {
        ((StudentMainCallbacks) activity).onCourseClicked(course);
    }
}
