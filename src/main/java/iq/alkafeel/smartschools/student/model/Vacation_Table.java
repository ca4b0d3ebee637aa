/*
 * Binds Vacation objects to the `Vacation` SQLite table for DBFlow. The static Property fields
 * name columns for queries, and the bind methods copy the six model fields into insert, update and
 * delete statements in a fixed column order. loadFromCursor copies those fields back from a
 * cursor. The primary key is the id column alone, so every single-row operation here matches on
 * id, unlike the three-column key of the Topic table.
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

/**
 * Maps the {@link Vacation} class to its database table.
 * It is not recommended to use this class directly in your code.
 */
public final class Vacation_Table extends ModelAdapter<Vacation> {
  /**
   * One {@link Property} per column of the table.
   */
  public static final Property<Integer> id = new Property<Integer>(Vacation.class, "id");

  public static final Property<String> detail = new Property<String>(Vacation.class, "detail");

  /**
   * The three date columns are INTEGER in SQL and long in the model, so the values pass between
   * them unchanged.
   */
  public static final Property<Long> fromDate = new Property<Long>(Vacation.class, "fromDate");

  public static final Property<Long> toDate = new Property<Long>(Vacation.class, "toDate");

  public static final Property<Integer> spyId = new Property<Integer>(Vacation.class, "spyId");

  public static final Property<Long> date = new Property<Long>(Vacation.class, "date");

  /**
   * Used to create a list of Properties for this class.
   * These can be used for direct {@link com.raizlabs.android.dbflow.sql.language.SQLOperator}
   * or in other helper methods throughout the library.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,detail,fromDate,toDate,spyId,date};

  public Vacation_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Vacation> getModelClass() {
    return Vacation.class;
  }

  @Override
  public final Vacation newInstance() {
    // DBFlow fills loaded rows into objects created here, which is why Vacation keeps its
    // no-argument constructor.
    return new Vacation();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first means "fromDate" and "`fromDate`" both return the fromDate property; any other
    // name throws.
    String name = QueryBuilder.quoteIfNeeded(columnName);
    switch (name) {
      case "`id`": {
        return id;
      }
      case "`detail`": {
        return detail;
      }
      case "`fromDate`": {
        return fromDate;
      }
      case "`toDate`": {
        return toDate;
      }
      case "`spyId`": {
        return spyId;
      }
      case "`date`": {
        return date;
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
  public final void bindToInsertValues(ContentValues values, Vacation model) {
    values.put("`id`", model.getId());
    // A null detail is put as null, so the column stores SQL NULL rather than the text "null".
    values.put("`detail`", model.getDetail() != null ? model.getDetail() : null);
    values.put("`fromDate`", model.getFromDate());
    values.put("`toDate`", model.getToDate());
    values.put("`spyId`", model.getSpyId());
    values.put("`date`", model.getDate());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Vacation model, int start) {
    // Positions are offset by start so these six values can follow parameters bound earlier. Their
    // order must match the column list in getCompiledStatementQuery.
    statement.bindLong(1 + start, model.getId());
    statement.bindStringOrNull(2 + start, model.getDetail());
    statement.bindLong(3 + start, model.getFromDate());
    statement.bindLong(4 + start, model.getToDate());
    statement.bindLong(5 + start, model.getSpyId());
    statement.bindLong(6 + start, model.getDate());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Vacation model) {
    // Positions 1 to 6 fill the SET list and position 7 the WHERE id, both taken from the same
    // model. An update therefore finds only the row whose id equals the model's current id;
    // changing id on a loaded object targets another row.
    statement.bindLong(1, model.getId());
    statement.bindStringOrNull(2, model.getDetail());
    statement.bindLong(3, model.getFromDate());
    statement.bindLong(4, model.getToDate());
    statement.bindLong(5, model.getSpyId());
    statement.bindLong(6, model.getDate());
    statement.bindLong(7, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Vacation model) {
    // Only id is bound, matching the single placeholder in getDeleteStatementQuery.
    statement.bindLong(1, model.getId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Vacation model) {
    // Columns are read by name, and the OrDefault getters give a default value instead of failing
    // when a column is NULL or absent.
    model.setId(cursor.getIntOrDefault("id"));
    model.setDetail(cursor.getStringOrDefault("detail"));
    model.setFromDate(cursor.getLongOrDefault("fromDate"));
    model.setToDate(cursor.getLongOrDefault("toDate"));
    model.setSpyId(cursor.getIntOrDefault("spyId"));
    model.setDate(cursor.getLongOrDefault("date"));
  }

  @Override
  public final boolean exists(Vacation model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(Vacation.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Vacation model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The key clause has id alone, so exists reports true when any row carries this id, whatever
    // its other columns hold.
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Vacation`(`id`,`detail`,`fromDate`,`toDate`,`spyId`,`date`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // With id as the only key, each id is stored at most once, and a second insert with the same
    // id conflicts.
    return "CREATE TABLE IF NOT EXISTS `Vacation`(`id` INTEGER, `detail` TEXT, `fromDate` INTEGER, `toDate` INTEGER, `spyId` INTEGER, `date` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Vacation` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`Vacation`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Vacation` SET `id`=?,`detail`=?,`fromDate`=?,`toDate`=?,`spyId`=?,`date`=? WHERE `id`=?";
  }
}
