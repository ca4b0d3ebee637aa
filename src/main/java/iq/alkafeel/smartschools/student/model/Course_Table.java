/*
 * Maps Course objects to rows of the SQLite table `Course` for DBFlow's ModelAdapter, reading and
 * writing the model's package-private fields directly rather than through its accessors. The
 * binders and loadFromCursor follow the column order id, name, spyId used by the SQL strings
 * below. Rows are keyed by the pair id and spyId, and the marks list on Course is never written
 * here.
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

public final class Course_Table extends ModelAdapter<Course> {
  /**
   * Primary Key
   */
  public static final Property<Integer> id = new Property<Integer>(Course.class, "id");

  public static final Property<String> name = new Property<String>(Course.class, "name");

  /**
   * Primary Key
   */
  public static final Property<Integer> spyId = new Property<Integer>(Course.class, "spyId");

  /**
   * Same order as the INSERT column list and the binders.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, name, spyId};

  public Course_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Course> getModelClass() {
    return Course.class;
  }

  @Override
  public final Course newInstance() {
    return new Course();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Accepts the name with or without backticks; an unknown column throws
    // IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`name`": {
        return name;
      }
      case "`spyId`": {
        return spyId;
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

  @Override
  public final void bindToInsertValues(ContentValues values, Course model) {
    values.put("`id`", model.id);

    values.put("`name`", model.name);

    values.put("`spyId`", model.spyId);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, Course model, int start) {
    // With start 0 the three values go to indexes 1, 2 and 3; a larger start shifts them past
    // values bound earlier.
    sqLiteStatement.bindLong(start + 1, model.id);
    // A null name is bound as SQL NULL rather than failing.
    sqLiteStatement.bindStringOrNull(start + 2, model.name);
    sqLiteStatement.bindLong(start + 3, model.spyId);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, Course model) {
    // Indexes 1 to 3 fill the SET list in column order.
    sqLiteStatement.bindLong(1, model.id);
    sqLiteStatement.bindStringOrNull(2, model.name);
    sqLiteStatement.bindLong(3, model.spyId);
    // Indexes 4 and 5 fill the WHERE clause with the model's current key, so the row keeps its id
    // and spyId.
    sqLiteStatement.bindLong(4, model.id);
    sqLiteStatement.bindLong(5, model.spyId);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, Course model) {
    // Order id then spyId matches the placeholders of getDeleteStatementQuery.
    sqLiteStatement.bindLong(1, model.id);
    sqLiteStatement.bindLong(2, model.spyId);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Course model) {
    // Missing or NULL columns become 0 for the two ints and null for name.
    model.id = cursor.getIntOrDefault("id");
    model.name = cursor.getStringOrDefault("name");
    model.spyId = cursor.getIntOrDefault("spyId");
  }

  @Override
  public final boolean exists(Course model, DatabaseWrapper wrapper) {
    // True when a row with the same id and spyId is already stored.
    return SQLite.selectCountOf()
    .from(Course.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Course model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    clause.and(spyId.eq(model.spyId));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Course`(`id`,`name`,`spyId`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The composite key allows one course id to appear under several spyId values.
    return "CREATE TABLE IF NOT EXISTS `Course`(`id` INTEGER, `name` TEXT, `spyId` INTEGER, PRIMARY KEY(`id`, `spyId`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Course` WHERE `id`=? AND `spyId`=?";
  }

  @Override
  public final String getTableName() {
    return "`Course`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Course` SET `id`=?,`name`=?,`spyId`=? WHERE `id`=? AND `spyId`=?";
  }
}
