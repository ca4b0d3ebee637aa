/*
 * Holds one page of a list result: the items sit in the parent Response's result slot, next to the
 * page number and total page count.
 */
package iq.alkafeel.smartschools.student.model;

import java.util.List;

public class ListResponse<T>  extends Response<List<T>> {
    private int page;
    private int totalPages;

    public ListResponse(ResponseStatus status, int page, int totalPages, List<T> items) {
        super(status, items);
        this.page = page;
        this.totalPages = totalPages;
    }

    public int getPage() {
        return page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public List<T> getItems() {
        return getResult();
    }
}
