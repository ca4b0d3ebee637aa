/*
 * Maps Message objects to and from the SQLite table `Message` for DBFlow. It supplies the column
 * Property handles for typed queries, the SQL to create, insert, update and delete, and the code
 * that binds model getters to statement placeholders and fills setters from a cursor. Only the id
 * column identifies a row; exists, delete and the update WHERE clause all rely on it.
 * ALL_COLUMN_PROPERTIES, the insert and update SQL and every bind method share one column order,
 * so they must change together. Only the eleven listed columns are stored, and loading leaves
 * every other Message field untouched.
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

public final class Message_Table extends ModelAdapter<Message> {

  /**
   * These are typed column handles for building queries, such as Message_Table.sourceId.eq(x) in a
   * where clause, the same way Message.onClick uses Contact_Table.personId.
   */
  public static final Property<Integer> id = new Property<Integer>(Message.class, "id");

  public static final Property<Integer> sourceId = new Property<Integer>(Message.class, "sourceId");

  public static final Property<Integer> destId = new Property<Integer>(Message.class, "destId");

  public static final Property<Integer> tpyId = new Property<Integer>(Message.class, "tpyId");

  public static final Property<String> name = new Property<String>(Message.class, "name");

  public static final Property<Integer> yearId = new Property<Integer>(Message.class, "yearId");

  public static final Property<Boolean> seen = new Property<Boolean>(Message.class, "seen");

  public static final Property<Long> date = new Property<Long>(Message.class, "date");

  public static final Property<Integer> spyId = new Property<Integer>(Message.class, "spyId");

  public static final Property<String> text = new Property<String>(Message.class, "text");

  public static final Property<Integer> notificationId = new Property<Integer>(Message.class, "notificationId");

  /**
   * Must list the columns in the same order as the insert SQL and the bind methods.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,sourceId,destId,tpyId,name,yearId,seen,date,spyId,text,notificationId};

  /**
   * The false argument marks each index as non-unique, so duplicate (sourceId, destId) pairs,
   * (seen, notificationId) pairs or spyId values are allowed.
   */
  public static final IndexProperty<Message> index_firstIndex = new IndexProperty<>("firstIndex", false, Message.class, sourceId,destId);

  public static final IndexProperty<Message> index_secondIndex = new IndexProperty<>("secondIndex", false, Message.class, seen,notificationId);

  public static final IndexProperty<Message> index_thirdIndex = new IndexProperty<>("thirdIndex", false, Message.class, spyId);

  public Message_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Message> getModelClass() {
    return Message.class;
  }

  @Override
  public final Message newInstance() {
    return new Message();
  }

  /**
   * quoteIfNeeded wraps a bare name in backticks, so both sourceId and `sourceId` resolve to the
   * same Property; any other name throws IllegalArgumentException.
   */
  @Override
  public final Property getProperty(String name) {
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`id`": {
        return id;
      }
      case "`sourceId`": {
        return sourceId;
      }
      case "`destId`": {
        return destId;
      }
      case "`tpyId`": {
        return tpyId;
      }
      case "`name`": {
        // The this qualifier is needed because the String parameter called name hides the static
        // name column.
        return this.name;
      }
      case "`yearId`": {
        return yearId;
      }
      case "`seen`": {
        return seen;
      }
      case "`date`": {
        return date;
      }
      case "`spyId`": {
        return spyId;
      }
      case "`text`": {
        return text;
      }
      case "`notificationId`": {
        return notificationId;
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
   * Used for ContentValues-based inserts; seen is stored as 1 or 0 because SQLite has no boolean
   * type.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, Message model) {
    values.put("`id`", model.getId());
    values.put("`sourceId`", model.getSourceId());
    values.put("`destId`", model.getDestId());
    values.put("`tpyId`", model.getTpyId());
    values.put("`name`", model.getName());
    values.put("`yearId`", model.getYearId());
    values.put("`seen`", model.isSeen() ? 1 : 0);
    values.put("`date`", model.getDate());
    values.put("`spyId`", model.getSpyId());
    values.put("`text`", model.getText());
    values.put("`notificationId`", model.getNotificationId());
  }

  /**
   * Placeholders are 1-based and shifted by start, so this can bind into a statement that already
   * has values before it. With start 0, id goes to position 1 and notificationId to position 11.
   * bindStringOrNull stores SQL NULL when name or text is null.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Message model, int start) {
    statement.bindLong(1 + start, model.getId());
    statement.bindLong(2 + start, model.getSourceId());
    statement.bindLong(3 + start, model.getDestId());
    statement.bindLong(4 + start, model.getTpyId());
    statement.bindStringOrNull(5 + start, model.getName());
    statement.bindLong(6 + start, model.getYearId());
    statement.bindLong(7 + start, model.isSeen() ? 1 : 0);
    statement.bindLong(8 + start, model.getDate());
    statement.bindLong(9 + start, model.getSpyId());
    statement.bindStringOrNull(10 + start, model.getText());
    statement.bindLong(11 + start, model.getNotificationId());
  }

  /**
   * Binds the eleven SET values, then the current id again at position 12 for the WHERE clause.
   * For a model with id 5, positions 1 and 12 both get 5, so the row keeps its key.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Message model) {
    statement.bindLong(1, model.getId());
    statement.bindLong(2, model.getSourceId());
    statement.bindLong(3, model.getDestId());
    statement.bindLong(4, model.getTpyId());
    statement.bindStringOrNull(5, model.getName());
    statement.bindLong(6, model.getYearId());
    statement.bindLong(7, model.isSeen() ? 1 : 0);
    statement.bindLong(8, model.getDate());
    statement.bindLong(9, model.getSpyId());
    statement.bindStringOrNull(10, model.getText());
    statement.bindLong(11, model.getNotificationId());
    statement.bindLong(12, model.getId());
  }

  /**
   * Binds only the id, which matches the single placeholder in the delete SQL.
   */
  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Message model) {
    statement.bindLong(1, model.getId());
  }

  /**
   * A missing or NULL column gets the OrDefault getter's fallback, 0 for numbers and null for
   * strings, instead of throwing.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, Message model) {
    model.setId(cursor.getIntOrDefault("id"));
    model.setSourceId(cursor.getIntOrDefault("sourceId"));
    model.setDestId(cursor.getIntOrDefault("destId"));
    model.setTpyId(cursor.getIntOrDefault("tpyId"));
    model.setName(cursor.getStringOrDefault("name"));
    model.setYearId(cursor.getIntOrDefault("yearId"));
    // seen is read by index so that a missing column (index -1) or SQL NULL gives false instead of
    // failing; a stored 1 reads as true.
    int index_seen = cursor.getColumnIndex("seen");
    if(index_seen != -1 && !cursor.isNull(index_seen)) {
      model.setSeen(cursor.getBoolean(index_seen));
    } else {
      model.setSeen(false);
    }
    model.setDate(cursor.getLongOrDefault("date"));
    model.setSpyId(cursor.getIntOrDefault("spyId"));
    model.setText(cursor.getStringOrDefault("text"));
    model.setNotificationId(cursor.getIntOrDefault("notificationId"));
  }

  /**
   * Counts rows whose id equals the model's id through the given wrapper, and returns true when at
   * least one exists.
   */
  @Override
  public final boolean exists(Message model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(Message.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * Only id identifies a row, so two Message objects with the same id refer to the same record.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(Message model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Message`(`id`,`sourceId`,`destId`,`tpyId`,`name`,`yearId`,`seen`,`date`,`spyId`,`text`,`notificationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Only id is constrained, as the primary key; the other columns allow NULL, which
    // loadFromCursor handles.
    return "CREATE TABLE IF NOT EXISTS `Message`(`id` INTEGER, `sourceId` INTEGER, `destId` INTEGER, `tpyId` INTEGER, `name` TEXT, `yearId` INTEGER, `seen` INTEGER, `date` INTEGER, `spyId` INTEGER, `text` TEXT, `notificationId` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Message` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`Message`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // id also appears in SET and gets its own current value back, so an update never moves the row
    // to a new key.
    return "UPDATE `Message` SET `id`=?,`sourceId`=?,`destId`=?,`tpyId`=?,`name`=?,`yearId`=?,`seen`=?,`date`=?,`spyId`=?,`text`=?,`notificationId`=? WHERE `id`=?";
  }
}
