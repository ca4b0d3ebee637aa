/*
 * Read-only holder pairing a ResponseStatus and an accepted flag with a list of SchoolCalendarItem
 * entries. All three are set once in the constructor and exposed only through getters.
 */
package iq.alkafeel.smartschools.student.model;

import java.util.List;

public class CalendarResponse {

    private ResponseStatus status;
    private List<SchoolCalendarItem> tableItems;
    private boolean accepted;

    /**
     * Arguments come in the order status, accepted, items, which differs from the field order. The
     * list reference is stored as given.
     */
    public CalendarResponse(ResponseStatus status, boolean accepted, List<SchoolCalendarItem> tableItems) {
        this.status = status;
        this.accepted = accepted;
        this.tableItems = tableItems;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public List<SchoolCalendarItem> getTableItems() {
        return tableItems;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
