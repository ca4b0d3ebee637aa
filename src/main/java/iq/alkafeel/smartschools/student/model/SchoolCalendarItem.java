/*
 * A DBFlow model for one row with an id, an occasion text and a long date.
 */
package iq.alkafeel.smartschools.student.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class SchoolCalendarItem extends BaseModel {

    /**
     * Package-private so SchoolCalendarItem_Table can read and write it directly.
     */
    int id;

    public String occasion;
    public long date;

    public SchoolCalendarItem() {
    }

    public SchoolCalendarItem(int id, String occasion, long date) {
        this.id = id;
        this.occasion = occasion;
        this.date = date;
    }
}
