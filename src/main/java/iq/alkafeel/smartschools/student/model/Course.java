/*
 * Holds one course row keyed by id and spyId and persisted by Course_Table, which reads and writes
 * the package-private id, name and spyId fields directly. Marks are not a column: getMarks loads
 * them on first use with a query on Mark_Table and keeps the list afterwards.
 */
package iq.alkafeel.smartschools.student.model;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import iq.alkafeel.smartschools.model.Spy;

import java.util.List;

public class Course extends BaseModel {

    int id;
    String name;

    int spyId;

    /**
     * Lazy cache where null means not yet loaded; setMarks(null) makes the next getMarks call
     * query again.
     */
    private List<Mark> marks;

    public Course() {
    }

    public Course(int id, String name, int spyId) {
        this.id = id;
        this.name = name;
        this.spyId = spyId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSpyId() {
        return spyId;
    }

    public void setSpyId(int spyId) {
        this.spyId = spyId;
    }

    /**
     * Once the list is cached, later calls return it whatever spy is passed, so the marks stay
     * those of the first call's spy.
     */
    public List<Mark> getMarks(Spy spy) {
        if (marks == null)
            loadMarks(spy);
        return marks;
    }

    public void setMarks(List<Mark> marks) {
        this.marks = marks;
    }

    private void loadMarks(Spy spy) {
        // Selects marks whose spyId equals the given spy's id and whose course_id equals this
        // course's id.
        setMarks(SQLite.select()
                .from(Mark.class)
                .where(Mark_Table.spyId.eq(spy.getId()))
                .and(Mark_Table.course_id.eq(this.getId()))
                .queryList());
    }

    @Override
    public int hashCode() {
        // The hash uses only id, so courses that share an id under different spyId values fall
        // into the same hash bucket.
        return getId();
    }
}
