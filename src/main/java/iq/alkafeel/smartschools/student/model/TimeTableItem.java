/*
 * A DBFlow model for one timetable entry, holding a UUID id, a day number, a course name, an index
 * and spyId.
 */
package iq.alkafeel.smartschools.student.model;

import android.app.Activity;
import android.view.View;

import com.raizlabs.android.dbflow.structure.BaseModel;

import iq.alkafeel.smartschools.student.interfaces.MainViewSubItem;

import java.util.UUID;

public class TimeTableItem extends BaseModel implements MainViewSubItem {

    /**
     * Package-private so TimeTableItem_Table can convert it to and from TEXT directly.
     */
    UUID id;

    public int day, index;
    public String course;
    int spyId;

    public TimeTableItem() {
    }

    public TimeTableItem(UUID id, int day, String course, int spyId, int index) {
        this.id = id;
        this.day = day;
        this.course = course;
        this.spyId = spyId;
        this.index = index;
    }

    @Override
    public String getMainViewSubItemTitle() {
        // Index comes first, then course: index 3 and course Math give 3 - Math, and a null course
        // prints as null.
        return index + " - "+course;
    }

    @Override
    public String getMainViewSubItemText() {
        return null;
    }

    @Override
    public void onClick(Activity activity, int position, View view) {

    }
}
