package iq.alkafeel.smartschools.student.model;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import iq.alkafeel.smartschools.model.Spy;

import java.util.List;

/**
 * The kind of a mark (daily, a month's exam, ...); a type is identified by id together with
 * monthId, and month is the month's name, null when the mark has no month.
 */
public class MarkType extends BaseModel {

    private int id;

    private String title;

    /**
     * Compared with each mark's type_monthId, so it must equal the value stored with the marks of
     * this type.
     */
    private int monthId;

    private String month;

    private List<Mark> marks;

    public MarkType() {
    }

    public MarkType(int id, String title, int monthId, String month) {
        this.id = id;
        this.title = title;
        this.monthId = monthId;
        this.month = month;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMonthId() {
        return monthId;
    }

    public void setMonthId(int monthId) {
        this.monthId = monthId;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    /**
     * Marks load once on first call and are then cached, as in Course.
     */
    public List<Mark> getMarks(Spy spy) {
        // Cached whatever the spy: a later call with another spy returns the list loaded for the
        // first one. Marks are matched on both id and monthId, so two types sharing an id in
        // different months keep separate marks.
        if (marks == null)
            marks = SQLite.select()
                    .from(Mark.class)
                    .where(Mark_Table.spyId.eq(spy.getId()))
                    .and(Mark_Table.type_id.eq(this.getId()))
                    .and(Mark_Table.type_monthId.eq(this.getMonthId()))
                    .queryList();
        return marks;
    }

    /**
     * The title followed by the month's name when there is one.
     */
    @Override
    public String toString() {
        // For example, title "Exam" with month "March" gives "Exam March"; a null month gives just
        // "Exam".
        return month == null ? title : title + " " + month;
    }
}
