/*
 * Binds Topic objects to the `Topic` SQLite table for DBFlow. The static Property fields name
 * columns for queries such as those in Topic, the bind methods copy model fields into insert,
 * update and delete statements in column order, and loadFromCursor copies them back. The primary
 * key is the composite of id, personId and yearId, and the creation SQL, the key clause and the
 * update and delete WHERE parts all use those three columns, so one topic id can be stored once
 * for each person and year.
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
 * Maps the {@link Topic} class to its database table.
 * It is not recommended to use this class directly in your code.
 */
public final class Topic_Table extends ModelAdapter<Topic> {
  /**
   * One {@link Property} per column of the table.
   */
  public static final Property<Integer> id = new Property<Integer>(Topic.class, "id");

  public static final Property<String> name = new Property<String>(Topic.class, "name");

  public static final Property<String> topic = new Property<String>(Topic.class, "topic");

  /**
   * personId and yearId are two of the three key columns, so every single-row lookup, update and
   * delete in this adapter binds them.
   */
  public static final Property<Integer> personId = new Property<Integer>(Topic.class, "personId");

  public static final Property<Integer> yearId = new Property<Integer>(Topic.class, "yearId");

  /**
   * Used to create a list of Properties for this class.
   * These can be used for direct {@link com.raizlabs.android.dbflow.sql.language.SQLOperator}
   * or in other helper methods throughout the library.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,name,topic,personId,yearId};

  public Topic_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Topic> getModelClass() {
    return Topic.class;
  }

  @Override
  public final Topic newInstance() {
    // DBFlow fills loaded rows into objects created here, so Topic has to keep its no-argument
    // constructor.
    return new Topic();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets a bare name and a backticked name reach the same case; for example,
    // "personId" becomes "`personId`" and returns the personId property.
    String name = QueryBuilder.quoteIfNeeded(columnName);
    switch (name) {
      case "`id`": {
        return id;
      }
      case "`name`": {
        return Topic_Table.name;
      }
      case "`topic`": {
        return Topic_Table.topic;
      }
      case "`personId`": {
        return personId;
      }
      case "`yearId`": {
        return yearId;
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
  public final void bindToInsertValues(ContentValues values, Topic model) {
    // Keys are the backticked column names, and a null name or topic is put as null, so the column
    // stores SQL NULL.
    values.put("`id`", model.getId());
    values.put("`name`", model.getName() != null ? model.getName() : null);
    values.put("`topic`", model.getTopic() != null ? model.getTopic() : null);
    values.put("`personId`", model.getPersonId());
    values.put("`yearId`", model.getYearId());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Topic model, int start) {
    // Positions are offset by start so these five values can follow parameters bound earlier.
    // Their order matches the column list in getCompiledStatementQuery, and the int fields are
    // widened to long.
    statement.bindLong(1 + start, model.getId());
    statement.bindStringOrNull(2 + start, model.getName());
    statement.bindStringOrNull(3 + start, model.getTopic());
    statement.bindLong(4 + start, model.getPersonId());
    statement.bindLong(5 + start, model.getYearId());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Topic model) {
    // Positions 1 to 5 fill the SET list and 6 to 8 fill the WHERE key, all from the same model.
    // The update therefore reaches only a row whose id, personId and yearId already equal the
    // model's; changing one of those fields on a loaded object makes the update target a different
    // row.
    statement.bindLong(1, model.getId());
    statement.bindStringOrNull(2, model.getName());
    statement.bindStringOrNull(3, model.getTopic());
    statement.bindLong(4, model.getPersonId());
    statement.bindLong(5, model.getYearId());
    statement.bindLong(6, model.getId());
    statement.bindLong(7, model.getPersonId());
    statement.bindLong(8, model.getYearId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Topic model) {
    statement.bindLong(1, model.getId());
    statement.bindLong(2, model.getPersonId());
    statement.bindLong(3, model.getYearId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Topic model) {
    // Columns are read by name, so their order in the cursor does not matter. The OrDefault
    // getters give a default value instead of failing when a column is NULL or absent.
    model.setId(cursor.getIntOrDefault("id"));
    model.setName(cursor.getStringOrDefault("name"));
    model.setTopic(cursor.getStringOrDefault("topic"));
    model.setPersonId(cursor.getIntOrDefault("personId"));
    model.setYearId(cursor.getIntOrDefault("yearId"));
  }

  @Override
  public final boolean exists(Topic model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(Topic.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Topic model) {
    // With the three key columns joined by AND, Topic(7, ..., personId 3, yearId 2) yields id=7
    // AND personId=3 AND yearId=2, which matches at most one row.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    clause.and(personId.eq(model.getPersonId()));
    clause.and(yearId.eq(model.getYearId()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Topic`(`id`,`name`,`topic`,`personId`,`yearId`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Because of the composite key, a second insert with the same id, personId and yearId
    // conflicts, while the same id under another person or year is a separate row.
    return "CREATE TABLE IF NOT EXISTS `Topic`(`id` INTEGER, `name` TEXT, `topic` TEXT, `personId` INTEGER, `yearId` INTEGER, PRIMARY KEY(`id`, `personId`, `yearId`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Topic` WHERE `id`=? AND `personId`=? AND `yearId`=?";
  }

  @Override
  public final String getTableName() {
    return "`Topic`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Topic` SET `id`=?,`name`=?,`topic`=?,`personId`=?,`yearId`=? WHERE `id`=? AND `personId`=? AND `yearId`=?";
  }
}
