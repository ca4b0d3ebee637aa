/*
 * DBFlow model adapter between Behavior objects and the Behavior SQLite table, with five columns
 * keyed by id. The boolean seen is stored as INTEGER 1 or 0 on every write path and turned back
 * into a boolean when a row is loaded; the other columns map directly. Insert, update and delete
 * bindings follow the placeholder order of the SQL strings returned below. Existence checks,
 * updates and deletes all match on id alone.
 */
package iq.alkafeel.smartschools.student.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class Behavior_Table extends ModelAdapter<Behavior> {
    public static final Property<Integer> id;

    public static final Property<Integer> spyId;

    public static final Property<Long> date;

    public static final Property<String> rating;

    public static final Property<Boolean> seen;

    /**
     * Kept in table column order, the same order the insert statement uses.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES;

    static {
        id = new Property<Integer>(Behavior.class, "id");
        spyId = new Property<Integer>(Behavior.class, "spyId");
        date = new Property<Long>(Behavior.class, "date");
        rating = new Property<String>(Behavior.class, "rating");
        seen = new Property<Boolean>(Behavior.class, "seen");
        ALL_COLUMN_PROPERTIES = new IProperty[]{id, spyId, date, rating, seen};
    }

    public Behavior_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<Behavior> getModelClass() {
        return Behavior.class;
    }

    @Override
    public final Behavior newInstance() {
        return new Behavior();
    }

    @Override
    public final Property getProperty(String str) {
        // quoteIfNeeded adds backticks to a bare name, so quoted and unquoted names both match.
        // Unknown names throw IllegalArgumentException.
        switch (QueryBuilder.quoteIfNeeded(str)) {
            case "`id`":
                return id;
            case "`spyId`":
                return spyId;
            case "`date`":
                return date;
            case "`rating`":
                return rating;
            case "`seen`":
                return seen;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, Behavior behavior) {
        contentValues.put("`id`", behavior.getId());
        contentValues.put("`spyId`", behavior.getSpyId());
        contentValues.put("`date`", behavior.getDate());
        contentValues.put("`rating`", behavior.getRating());
        // SQLite has no boolean type, so seen is written as 1 for true and 0 for false.
        contentValues.put("`seen`", behavior.isSeen() ? 1 : 0);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, Behavior behavior, int i) {
        // With offset i = 0, id binds to 1, rating to 4 and seen to 5. A null rating is bound as
        // SQL NULL.
        databaseStatement.bindLong(i + 1, behavior.getId());
        databaseStatement.bindLong(i + 2, behavior.getSpyId());
        databaseStatement.bindLong(i + 3, behavior.getDate());
        databaseStatement.bindStringOrNull(i + 4, behavior.getRating());
        databaseStatement.bindLong(i + 5, behavior.isSeen() ? 1 : 0);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, Behavior behavior) {
        // Five SET values come first, then id again at position 6 for the WHERE clause.
        databaseStatement.bindLong(1, behavior.getId());
        databaseStatement.bindLong(2, behavior.getSpyId());
        databaseStatement.bindLong(3, behavior.getDate());
        databaseStatement.bindStringOrNull(4, behavior.getRating());
        databaseStatement.bindLong(5, behavior.isSeen() ? 1 : 0);
        databaseStatement.bindLong(6, behavior.getId());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, Behavior behavior) {
        databaseStatement.bindLong(1, behavior.getId());
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, Behavior behavior) {
        // A missing or NULL integer column reads as 0, and a missing rating reads as null.
        behavior.setId(flowCursor.getIntOrDefault("id"));
        behavior.setSpyId(flowCursor.getIntOrDefault("spyId"));
        behavior.setDate(flowCursor.getLongOrDefault("date"));
        behavior.setRating(flowCursor.getStringOrDefault("rating"));
        // seen is read by hand. When the column is absent (index -1) or holds NULL, it becomes
        // false, so a row with seen NULL loads as false. Otherwise the stored integer is read as a
        // boolean.
        int columnIndex = flowCursor.getColumnIndex("seen");
        if (columnIndex == -1 || flowCursor.isNull(columnIndex)) {
            behavior.setSeen(false);
        } else {
            behavior.setSeen(flowCursor.getBoolean(columnIndex));
        }
    }

    @Override
    public final boolean exists(Behavior behavior, DatabaseWrapper databaseWrapper) {
        // Counts rows matching the id clause and is true when at least one shares this behavior's
        // id.
        return SQLite.selectCountOf(new IProperty[0]).from(Behavior.class).where(getPrimaryConditionClause(behavior)).hasData(databaseWrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(Behavior behavior) {
        // Only id is used, matching PRIMARY KEY(`id`).
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(behavior.getId()));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `Behavior`(`id`,`spyId`,`date`,`rating`,`seen`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // seen is an INTEGER column holding the 1 or 0 written by the binders. IF NOT EXISTS makes
        // re-running this harmless.
        return "CREATE TABLE IF NOT EXISTS `Behavior`(`id` INTEGER, `spyId` INTEGER, `date` INTEGER, `rating` TEXT, `seen` INTEGER, PRIMARY KEY(`id`))";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `Behavior` WHERE `id`=?";
    }

    @Override
    public final String getTableName() {
        return "`Behavior`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // id sits in both SET and WHERE; bindToUpdateStatement binds it at positions 1 and 6.
        return "UPDATE `Behavior` SET `id`=?,`spyId`=?,`date`=?,`rating`=?,`seen`=? WHERE `id`=?";
    }
}
