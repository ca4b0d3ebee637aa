/*
 * Maps SchoolCalendarItem objects to the `SchoolCalendarItem` SQLite table for DBFlow. It reads
 * and writes the model's fields directly, in the column order id, occasion, date. Every SQL string
 * and bind method shares that order. Adding a column therefore means changing the Property fields,
 * the column array, every bind method, loadFromCursor and the SQL strings together.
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

public final class SchoolCalendarItem_Table extends ModelAdapter<SchoolCalendarItem> {
  /**
   * Primary Key
   */
  public static final Property<Integer> id = new Property<Integer>(SchoolCalendarItem.class, "id");

  public static final Property<String> occasion = new Property<String>(SchoolCalendarItem.class, "occasion");

  public static final Property<Long> date = new Property<Long>(SchoolCalendarItem.class, "date");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,occasion,date};

  public SchoolCalendarItem_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<SchoolCalendarItem> getModelClass() {
    return SchoolCalendarItem.class;
  }

  @Override
  public final SchoolCalendarItem newInstance() {
    return new SchoolCalendarItem();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets id and `id` match the same case; unknown names throw.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`":
        return id;
      case "`occasion`":
        return occasion;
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
  public final void bindToInsertValues(ContentValues values, SchoolCalendarItem model) {
    values.put("`id`", model.id);
    values.put("`occasion`", model.occasion);
    values.put("`date`", model.date);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, SchoolCalendarItem model,
      int start) {
    // start shifts all three positions so they line up with the placeholders of
    // getCompiledStatementQuery; a null occasion is bound as SQL NULL.
    statement.bindLong(1 + start, model.id);
    statement.bindStringOrNull(2 + start, model.occasion);
    statement.bindLong(3 + start, model.date);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, SchoolCalendarItem model) {
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2, model.occasion);
    statement.bindLong(3, model.date);
    // The fourth parameter is the WHERE id, taken from the same field as the SET id, so the update
    // targets the row whose id the model holds now.
    statement.bindLong(4, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, SchoolCalendarItem model) {
    // Delete needs only the primary key, matching the single placeholder of
    // getDeleteStatementQuery.
    statement.bindLong(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, SchoolCalendarItem model) {
    // Each column is read by name; a missing or NULL column yields the cursor's default instead of
    // an error.
    model.id = cursor.getIntOrDefault("id");
    model.occasion = cursor.getStringOrDefault("occasion");
    model.date = cursor.getLongOrDefault("date");
  }

  @Override
  public final boolean exists(SchoolCalendarItem model, DatabaseWrapper wrapper) {
    // Counts rows matching the id clause from getPrimaryConditionClause, so existence depends on
    // id only, not on occasion or date.
    return SQLite.selectCountOf()
    .from(SchoolCalendarItem.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(SchoolCalendarItem model) {
    final OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `SchoolCalendarItem`(`id`,`occasion`,`date`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // date is stored as INTEGER holding the model's long unchanged; no conversion happens here.
    return "CREATE TABLE IF NOT EXISTS `SchoolCalendarItem`(`id` INTEGER, `occasion` TEXT, `date` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `SchoolCalendarItem` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`SchoolCalendarItem`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `SchoolCalendarItem` SET `id`=?,`occasion`=?,`date`=? WHERE `id`=?";
  }
}
