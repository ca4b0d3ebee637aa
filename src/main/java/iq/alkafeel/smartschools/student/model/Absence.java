/*
 * Model of one absence record, persisted through DBFlow's BaseModel, with an integer id, a detail
 * text, from and to dates, a date and a spyId. The date getters format their value lazily and
 * cache the result per field. toString builds a two-line summary from the date range and the
 * detail.
 */
package iq.alkafeel.smartschools.student.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

import iq.alkafeel.smartschools.utils.Tools;

public class Absence extends BaseModel {

    private int id;

    private String detail;

    private long fromDate;

    private long toDate;

    private int spyId;

    private long date;

    public Absence() {
    }

    public Absence(int id, String detail, long fromDate, long toDate, int spyId, long date) {
        this.id = id;
        this.detail = detail;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.spyId = spyId;
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getDetail() {
        return detail;
    }

    public long getFromDate() {
        return fromDate;
    }

    public long getToDate() {
        return toDate;
    }

    public int getSpyId() {
        return spyId;
    }

    public long getDate() {
        return date;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setFromDate(long fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(long toDate) {
        this.toDate = toDate;
    }

    public void setSpyId(int spyId) {
        this.spyId = spyId;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Each cache starts null and is filled on the first read. Setters do not clear it, so a value
     * formatted before a later setFromDate, setToDate or setDate call is kept.
     */
    private String formatted__FromDate, formatted__ToDate, formatted__Date;

    public String getFormatted__FromDate() {
        if (formatted__FromDate == null) formatted__FromDate = Tools.parseDate(fromDate);
        return formatted__FromDate;
    }

    public String getFormatted__ToDate() {
        if (formatted__ToDate == null) formatted__ToDate = Tools.parseDate(toDate);
        return formatted__ToDate;
    }

    public String getFormatted__Date() {
        if (formatted__Date == null) formatted__Date = Tools.parseDate(date);
        return formatted__Date;
    }

    @Override
    public String toString() {

        // When the two dates differ, the text is a range formatted with parseDateAbsence and
        // joined by " - ". When they are equal, for example fromDate 5 and toDate 5, a fixed
        // Arabic prefix comes before a single date.
        String date = getFromDate() != getToDate() ?
                iq.alkafeel.smartschools.student.utils.Tools.parseDateAbsence(getFromDate()) +
                        " - " + iq.alkafeel.smartschools.student.utils.Tools.parseDateAbsence(getToDate()) :
                "يوم " + iq.alkafeel.smartschools.student.utils.Tools.parseDateAbsence(getFromDate());

        // The date line and the detail are separated by a newline; a null detail is concatenated
        // as the text "null".
        return date + "\n" + detail;
    }
}
