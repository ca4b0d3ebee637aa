/*
 * Holds one vacation record with its detail text, three long timestamps and spyId, persisted
 * through DBFlow as BaseModel with Vacation_Table as its column mapping. Three getters format the
 * timestamps on demand, and toString builds a display title from the dates and detail.
 */
package iq.alkafeel.smartschools.student.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

import iq.alkafeel.smartschools.utils.Tools;

public class Vacation extends BaseModel{

    private int id;

    private String detail;

    private long fromDate;

    private long toDate;

    private int spyId;

    private long date;

    public Vacation() {
    }

    public Vacation(int id, String detail, long fromDate, long toDate, int spyId, long date) {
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

    private String formatted__FromDate ;
    private String formatted__ToDate;
    private String formatted__Date ;
    /**
     * The formatted string is computed by Tools.parseDate on the first call and kept in the field.
     * A later setFromDate does not refresh it; the two getters below follow the same rule for
     * toDate and date.
     */
    public String getFormatted__FromDate() {
        if(formatted__FromDate == null)
            formatted__FromDate = Tools.parseDate(fromDate);
        return formatted__FromDate;
    }

    public String getFormatted__ToDate() {
        if (formatted__ToDate == null)
            formatted__ToDate = Tools.parseDate(toDate) ;
        return formatted__ToDate;
    }

    public String getFormatted__Date() {
        if(formatted__Date == null)
            formatted__Date = Tools.parseDate(date);
        return formatted__Date;
    }


    @Override
    public String toString() {
        // When fromDate equals toDate the title is a single day prefixed with the Arabic word for
        // "day"; otherwise it is "from - to". Both forms use student.utils.Tools.parseDateAbsence,
        // not the parseDate used by the cached getters. The detail goes on a new line, and a null
        // detail appears as the text "null".
        String title = getFromDate() == getToDate()
                ? "يوم "+iq.alkafeel.smartschools.student.utils.Tools.parseDateAbsence(getFromDate())
                : iq.alkafeel.smartschools.student.utils.Tools.parseDateAbsence(getFromDate()) + " - "
                + iq.alkafeel.smartschools.student.utils.Tools.parseDateAbsence(getToDate());

        title += "\n"+detail;
        return title;
    }
}
