/*
 * DBFlow model adapter that maps Absence objects to the Absence SQLite table and back. Static
 * Property objects name the six columns. The bind methods fill insert, update and delete
 * statements in the same column order as the SQL strings returned below, and loadFromCursor fills
 * an Absence from a query row. The primary key is id alone, so existence checks, updates and
 * deletes all match on id. Any column change must be made consistently in the properties, binders,
 * cursor loader and SQL strings.
 */
package iq.alkafeel.smartschools.student.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IndexProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class Absence_Table extends ModelAdapter<Absence> {
    public static final Property<Integer> id;

    public static final Property<String> detail;

    public static final Property<Long> fromDate;

    public static final Property<Long> toDate;

    public static final Property<Integer> spyId;

    public static final Property<Long> date;

    /**
     * Kept in table column order and returned as-is by getAllColumnProperties, so every caller
     * shares this one array.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES;

    public static final IndexProperty<Absence> index_firstIndex;

    static {
        id = new Property<Integer>(Absence.class, "id");
        detail = new Property<String>(Absence.class, "detail");
        fromDate = new Property<Long>(Absence.class, "fromDate");
        toDate = new Property<Long>(Absence.class, "toDate");
        spyId = new Property<Integer>(Absence.class, "spyId");
        date = new Property<Long>(Absence.class, "date");
        // Non-unique index named firstIndex, covering only the spyId column.
        index_firstIndex = new IndexProperty<Absence>("firstIndex", false, Absence.class, spyId);
        ALL_COLUMN_PROPERTIES = new IProperty[]{id, detail, fromDate, toDate, spyId, date};
    }

    public Absence_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<Absence> getModelClass() {
        return Absence.class;
    }

    @Override
    public final Absence newInstance() {
        return new Absence();
    }

    @Override
    public final Property getProperty(String str) {
        // quoteIfNeeded wraps a bare name in backticks, so both id and `id` resolve. Any other
        // name, including another table's column, throws IllegalArgumentException.
        switch (QueryBuilder.quoteIfNeeded(str)) {
            case "`id`":
                return id;
            case "`detail`":
                return detail;
            case "`fromDate`":
                return fromDate;
            case "`toDate`":
                return toDate;
            case "`spyId`":
                return spyId;
            case "`date`":
                return date;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, Absence absence) {
        // Keys carry backticks to match the quoted column names used in the SQL strings.
        contentValues.put("`id`", absence.getId());
        contentValues.put("`detail`", absence.getDetail());
        contentValues.put("`fromDate`", absence.getFromDate());
        contentValues.put("`toDate`", absence.getToDate());
        contentValues.put("`spyId`", absence.getSpyId());
        contentValues.put("`date`", absence.getDate());
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, Absence absence, int i) {
        // Positions start after offset i in the column order of getCompiledStatementQuery. With i
        // = 0, id binds to 1 and date to 6. bindStringOrNull lets a null detail become SQL NULL.
        databaseStatement.bindLong(i + 1, absence.getId());
        databaseStatement.bindStringOrNull(i + 2, absence.getDetail());
        databaseStatement.bindLong(i + 3, absence.getFromDate());
        databaseStatement.bindLong(i + 4, absence.getToDate());
        databaseStatement.bindLong(i + 5, absence.getSpyId());
        databaseStatement.bindLong(i + 6, absence.getDate());
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, Absence absence) {
        // Positions 1 to 6 fill the SET list, and position 7 repeats id for the WHERE clause. The
        // updated row is therefore the one whose key equals the object's current id.
        databaseStatement.bindLong(1, absence.getId());
        databaseStatement.bindStringOrNull(2, absence.getDetail());
        databaseStatement.bindLong(3, absence.getFromDate());
        databaseStatement.bindLong(4, absence.getToDate());
        databaseStatement.bindLong(5, absence.getSpyId());
        databaseStatement.bindLong(6, absence.getDate());
        databaseStatement.bindLong(7, absence.getId());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, Absence absence) {
        // The delete statement has one placeholder, the primary key id.
        databaseStatement.bindLong(1, absence.getId());
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, Absence absence) {
        // Columns are read by name, so their order in the row does not matter. The OrDefault
        // readers yield 0, or null for detail, when a column is absent or NULL.
        absence.setId(flowCursor.getIntOrDefault("id"));
        absence.setDetail(flowCursor.getStringOrDefault("detail"));
        absence.setFromDate(flowCursor.getLongOrDefault("fromDate"));
        absence.setToDate(flowCursor.getLongOrDefault("toDate"));
        absence.setSpyId(flowCursor.getIntOrDefault("spyId"));
        absence.setDate(flowCursor.getLongOrDefault("date"));
    }

    @Override
    public final boolean exists(Absence absence, DatabaseWrapper databaseWrapper) {
        // Runs a count query with the id clause and is true when at least one row has this
        // absence's id.
        return SQLite.selectCountOf(new IProperty[0]).from(Absence.class).where(getPrimaryConditionClause(absence)).hasData(databaseWrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(Absence absence) {
        // Only id takes part, matching PRIMARY KEY(`id`) in the creation query.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(absence.getId()));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {
        // The six placeholders follow the order of bindToInsertStatement and
        // ALL_COLUMN_PROPERTIES.
        return "INSERT INTO `Absence`(`id`,`detail`,`fromDate`,`toDate`,`spyId`,`date`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes repeated creation a no-op. Long dates go into INTEGER columns, and
        // no column is declared NOT NULL.
        return "CREATE TABLE IF NOT EXISTS `Absence`(`id` INTEGER, `detail` TEXT, `fromDate` INTEGER, `toDate` INTEGER, `spyId` INTEGER, `date` INTEGER, PRIMARY KEY(`id`))";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `Absence` WHERE `id`=?";
    }

    @Override
    public final String getTableName() {
        return "`Absence`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // id appears in both SET and WHERE; bindToUpdateStatement binds it at positions 1 and 7.
        return "UPDATE `Absence` SET `id`=?,`detail`=?,`fromDate`=?,`toDate`=?,`spyId`=?,`date`=? WHERE `id`=?";
    }

}
