package iq.alkafeel.smartschools.student.model;

import android.app.Activity;
import android.view.View;

import com.raizlabs.android.dbflow.structure.BaseModel;

import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.interfaces.MainViewSubItem;
import iq.alkafeel.smartschools.student.interfaces.StudentMainCallbacks;
import iq.alkafeel.smartschools.utils.Tools;

/**
 * One exam of a class's monthly timetable; date is in seconds, type names the exam period, and a
 * state of 2 means its reminder has been shown.
 */
public class MonthlyTableItem extends BaseModel implements MainViewSubItem {

    public String course;
    /**
     * Seconds, not milliseconds, as the server sends it.
     */
    public long date;
    int id;
    int spyId;
    int classId;
    int state;
    String type;

    /**
     * No-argument constructor that DBFlow uses to build an item before filling it from a row.
     */
    public MonthlyTableItem() {
    }

    public MonthlyTableItem(int id, String course, long date, int spyId, int classId, String type) {
        this.id = id;
        this.course = course;
        this.date = date;
        this.spyId = spyId;
        this.classId = classId;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public int getSpyId() {
        return spyId;
    }

    public int getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    /**
     * Tag of the MonthlyExamService job that reminds of this exam: "monthly_exam_" and the id.
     */
    public String getJobTag() {
        // Jobs are found again by this exact string, so changing the prefix leaves jobs scheduled
        // under the old tag unmatched. For example, id 42 gives "monthly_exam_42".
        return "monthly_exam_" + id;
    }

    @Override
    public String getMainViewSubItemTitle() {
        return course;
    }

    @Override
    public String getMainViewSubItemText() {
        return Tools.parseDateWithDayName(date);
    }

    /**
     * Opens the monthly timetable.
     */
    @Override
    public void onClick(Activity activity, int position, View view) {
        ((StudentMainCallbacks) activity).onMenuItemClicked(MenuItem.MONTHLY_TIMETABLE);
    }
}
