/*
 * Maps Rating objects to and from the `Rating` SQLite table for DBFlow's ModelAdapter. The
 * Property fields name the five columns for queries. The bind methods copy the model's getters
 * into statement parameters, in the column order of the SQL strings at the bottom. loadFromCursor
 * copies a row back through the setters. Rows are identified by id alone, and the where-clause,
 * delete and update all use it.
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

public final class Rating_Table extends ModelAdapter<Rating> {
  /**
   * Primary Key
   */
  public static final Property<Integer> id = new Property<Integer>(Rating.class, "id");

  public static final Property<Integer> spyId = new Property<Integer>(Rating.class, "spyId");

  public static final Property<Long> date = new Property<Long>(Rating.class, "date");

  public static final Property<String> rating = new Property<String>(Rating.class, "rating");

  public static final Property<Boolean> seen = new Property<Boolean>(Rating.class, "seen");

  /**
   * The order matches the column order of the insert and update SQL.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,spyId,date,rating,seen};

  public Rating_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Rating> getModelClass() {
    return Rating.class;
  }

  @Override
  public final Rating newInstance() {
    return new Rating();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets both id and `id` reach the same case; any other name throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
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
  public final void bindToInsertValues(ContentValues values, Rating model) {
    values.put("`id`", model.getId());
    values.put("`spyId`", model.getSpyId());
    values.put("`date`", model.getDate());
    values.put("`rating`", model.getRating());
    // seen is stored as INTEGER, 1 for true and 0 for false, which is what loadFromCursor reads
    // back.
    values.put("`seen`", model.isSeen() ? 1 : 0);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Rating model, int start) {
    // Positions are offset by start so the five values fill the placeholders of
    // getCompiledStatementQuery in order; with start 0, id goes to parameter 1 and seen to 5.
    statement.bindLong(1 + start, model.getId());
    statement.bindLong(2 + start, model.getSpyId());
    statement.bindLong(3 + start, model.getDate());
    statement.bindStringOrNull(4 + start, model.getRating());
    statement.bindLong(5 + start, model.isSeen() ? 1 : 0);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Rating model) {
    statement.bindLong(1, model.getId());
    statement.bindLong(2, model.getSpyId());
    statement.bindLong(3, model.getDate());
    statement.bindStringOrNull(4, model.getRating());
    statement.bindLong(5, model.isSeen() ? 1 : 0);
    // Parameter 6 is the WHERE id, bound from the same getId as the SET value, so an update finds
    // the row by the model's current id; changing a model's id and then updating targets the row
    // with the new id, not the old one.
    statement.bindLong(6, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Rating model) {
    statement.bindLong(1, model.getId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Rating model) {
    // Missing or NULL numeric and text columns fall back to the cursor's default values instead of
    // throwing.
    model.setId(cursor.getIntOrDefault("id"));
    model.setSpyId(cursor.getIntOrDefault("spyId"));
    model.setDate(cursor.getLongOrDefault("date"));
    model.setRating(cursor.getStringOrDefault("rating"));
    final int boolean_seenIndex = cursor.getColumnIndex("seen");
    // A missing seen column and a NULL in it both read as false.
    if (boolean_seenIndex != -1 && !cursor.isNull(boolean_seenIndex)) {
      model.setSeen(cursor.getBoolean(boolean_seenIndex));
    } else {
      model.setSeen(false);
    }
  }

  @Override
  public final boolean exists(Rating model, DatabaseWrapper wrapper) {
    // True when a row with the model's id is present, using the same id clause as update and
    // delete.
    return SQLite.selectCountOf()
    .from(Rating.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Rating model) {
    final OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Rating`(`id`,`spyId`,`date`,`rating`,`seen`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes this harmless against a database that already has the table, but it does
    // not alter an existing table's columns.
    return "CREATE TABLE IF NOT EXISTS `Rating`(`id` INTEGER, `spyId` INTEGER, `date` INTEGER, `rating` TEXT, `seen` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Rating` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`Rating`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Rating` SET `id`=?,`spyId`=?,`date`=?,`rating`=?,`seen`=? WHERE `id`=?";
  }
}
