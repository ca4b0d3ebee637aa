/*
 * Holds a ResponseStatus, an accepted flag and a list of MonthlyTableItem rows. All three are set
 * once in the constructor and are only read afterwards through getters. The list is stored as
 * passed, so a null list stays null.
 */
package iq.alkafeel.smartschools.student.model;

import java.util.List;

public class MonthlyTimeTableResponse {

    private ResponseStatus status ;
    private boolean accepted ;
    private List<MonthlyTableItem> tableItems;

    public MonthlyTimeTableResponse(ResponseStatus status, boolean accepted, List<MonthlyTableItem> tableItems) {
        this.status = status;
        this.accepted = accepted;
        this.tableItems = tableItems;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public List<MonthlyTableItem> getTableItems() {
        return tableItems;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
