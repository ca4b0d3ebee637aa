/*
 * Model-library row for a behaviour evaluation owned by one spy, with a date and a seen flag. The
 * empty constructor lets the library build an instance and fill its fields.
 */
package iq.alkafeel.smartschools.student.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A stored behaviour evaluation of a student year; the text is kept under rating, as in Rating.
 */
public class Behavior extends BaseModel {

    private int id;

    private int spyId;

    private long date;

    private String rating;

    private boolean seen;

    public Behavior() {
    }

    /**
     * New evaluations start with seen false; only setSeen changes it.
     */
    public Behavior(int id, int spyId, long date, String rating) {
        this.id = id;
        this.spyId = spyId;
        this.date = date;
        this.rating = rating;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
