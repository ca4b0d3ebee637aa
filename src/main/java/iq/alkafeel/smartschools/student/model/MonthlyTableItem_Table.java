/*
 * Maps MonthlyTableItem objects to the SQLite table `MonthlyTableItem` for DBFlow. It reads and
 * writes the model's fields directly rather than through getters, so those fields must stay
 * visible to this package. It provides column Property handles, the create, insert, update and
 * delete SQL, and bind and load code. All of these follow one column order: course, date, id,
 * spyId, classId, state, type. The id column is the primary key and the only part of a row's
 * identity.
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

public final class MonthlyTableItem_Table extends ModelAdapter<MonthlyTableItem> {

  public static final Property<String> course = new Property<String>(MonthlyTableItem.class, "course");

  public static final Property<Long> date = new Property<Long>(MonthlyTableItem.class, "date");

  public static final Property<Integer> id = new Property<Integer>(MonthlyTableItem.class, "id");

  public static final Property<Integer> spyId = new Property<Integer>(MonthlyTableItem.class, "spyId");

  public static final Property<Integer> classId = new Property<Integer>(MonthlyTableItem.class, "classId");

  public static final Property<Integer> state = new Property<Integer>(MonthlyTableItem.class, "state");

  public static final Property<String> type = new Property<String>(MonthlyTableItem.class, "type");

  /**
   * Must match the order of the insert SQL and the bind methods; note that id is third here, not
   * first.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{course,date,id,spyId,classId,state,type};

  public MonthlyTableItem_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<MonthlyTableItem> getModelClass() {
    return MonthlyTableItem.class;
  }

  @Override
  public final MonthlyTableItem newInstance() {
    return new MonthlyTableItem();
  }

  /**
   * A bare or backtick-quoted name both work; an unknown name throws IllegalArgumentException. No
   * column is called name, so the parameter hides no field here.
   */
  @Override
  public final Property getProperty(String name) {
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`course`": {
        return course;
      }
      case "`date`": {
        return date;
      }
      case "`id`": {
        return id;
      }
      case "`spyId`": {
        return spyId;
      }
      case "`classId`": {
        return classId;
      }
      case "`state`": {
        return state;
      }
      case "`type`": {
        return type;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Values are copied straight from the model fields; a null course or type is stored as NULL.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, MonthlyTableItem model) {
    values.put("`course`", model.course);
    values.put("`date`", model.date);
    values.put("`id`", model.id);
    values.put("`spyId`", model.spyId);
    values.put("`classId`", model.classId);
    values.put("`state`", model.state);
    values.put("`type`", model.type);
  }

  /**
   * Placeholders follow the column order, shifted by start; with start 0, id is bound at 3 and
   * type at 7.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, MonthlyTableItem model, int start) {
    statement.bindStringOrNull(1 + start, model.course);
    statement.bindLong(2 + start, model.date);
    statement.bindLong(3 + start, model.id);
    statement.bindLong(4 + start, model.spyId);
    statement.bindLong(5 + start, model.classId);
    statement.bindLong(6 + start, model.state);
    statement.bindStringOrNull(7 + start, model.type);
  }

  /**
   * Binds the seven SET values, then id again at position 8 for the WHERE clause, so a model with
   * id 42 has 42 bound at both 3 and 8.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, MonthlyTableItem model) {
    statement.bindStringOrNull(1, model.course);
    statement.bindLong(2, model.date);
    statement.bindLong(3, model.id);
    statement.bindLong(4, model.spyId);
    statement.bindLong(5, model.classId);
    statement.bindLong(6, model.state);
    statement.bindStringOrNull(7, model.type);
    statement.bindLong(8, model.id);
  }

  /**
   * Binds the single id placeholder of the delete SQL.
   */
  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, MonthlyTableItem model) {
    statement.bindLong(1, model.id);
  }

  /**
   * A missing or NULL column falls back to the OrDefault getter's default, so a query that returns
   * only some columns still produces an object.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, MonthlyTableItem model) {
    model.course = cursor.getStringOrDefault("course");
    model.date = cursor.getLongOrDefault("date");
    model.id = cursor.getIntOrDefault("id");
    model.spyId = cursor.getIntOrDefault("spyId");
    model.classId = cursor.getIntOrDefault("classId");
    model.state = cursor.getIntOrDefault("state");
    model.type = cursor.getStringOrDefault("type");
  }

  /**
   * Returns true when a row with this model's id exists, using a count query on the given wrapper.
   */
  @Override
  public final boolean exists(MonthlyTableItem model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(MonthlyTableItem.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * Only id identifies a row; the other fields may differ between the stored row and the model.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(MonthlyTableItem model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `MonthlyTableItem`(`course`,`date`,`id`,`spyId`,`classId`,`state`,`type`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Only id is constrained; course and type are TEXT columns and may be NULL.
    return "CREATE TABLE IF NOT EXISTS `MonthlyTableItem`(`course` TEXT, `date` INTEGER, `id` INTEGER, `spyId` INTEGER, `classId` INTEGER, `state` INTEGER, `type` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `MonthlyTableItem` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`MonthlyTableItem`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // id is also written in SET with its own current value, so the row key stays the same.
    return "UPDATE `MonthlyTableItem` SET `course`=?,`date`=?,`id`=?,`spyId`=?,`classId`=?,`state`=?,`type`=? WHERE `id`=?";
  }
}
