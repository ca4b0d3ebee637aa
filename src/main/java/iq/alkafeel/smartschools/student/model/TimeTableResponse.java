/*
 * Holds a ResponseStatus, an accepted flag and a list of TimeTableItem objects; all three are set
 * once in the constructor and read through getters.
 */
package iq.alkafeel.smartschools.student.model;

import java.util.List;

public class TimeTableResponse {
    private ResponseStatus status;
    private boolean accepted;
    private List<TimeTableItem> tableItems;

    public TimeTableResponse(ResponseStatus status, boolean accepted, List<TimeTableItem> tableItems) {
        this.status = status;
        this.accepted = accepted;
        this.tableItems = tableItems;
    }

    public ResponseStatus getStatus() {
        return status;
    }


    public List<TimeTableItem> getTableItems() {
        return tableItems;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
