/*
 * Maps TimeTableItem objects to the `TimeTableItem` SQLite table for DBFlow, storing the UUID id
 * as TEXT. A UUIDConverter taken from the DatabaseHolder at construction turns the id into its
 * string form for every bind and where-clause. loadFromCursor uses the same converter to turn it
 * back into a UUID. The other four columns are copied straight from the model's fields. The
 * Property fields, bind methods and SQL strings share the column order id, day, course, spyId,
 * index and must stay in step.
 */
package iq.alkafeel.smartschools.student.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.converter.UUIDConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.UUID;

public final class TimeTableItem_Table extends ModelAdapter<TimeTableItem> {
  /**
   * The static property holds no converter itself; when a conversion is needed it fetches this
   * class's adapter from FlowManager and borrows that instance's UUIDConverter field.
   */
  public static final TypeConvertedProperty<String, UUID> id = new TypeConvertedProperty<String, UUID>(TimeTableItem.class, "id", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      return ((TimeTableItem_Table)FlowManager.getInstanceAdapter(modelClass)).global_typeConverterUUIDConverter;
    }
  });

  public static final Property<Integer> day = new Property<Integer>(TimeTableItem.class, "day");

  public static final Property<String> course = new Property<String>(TimeTableItem.class, "course");

  public static final Property<Integer> spyId = new Property<Integer>(TimeTableItem.class, "spyId");

  public static final Property<Integer> index = new Property<Integer>(TimeTableItem.class, "index");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,day,course,spyId,index};

  private final UUIDConverter global_typeConverterUUIDConverter;

  public TimeTableItem_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The cast requires the converter registered for UUID to be a UUIDConverter; any other type
    // throws ClassCastException here.
    global_typeConverterUUIDConverter = (UUIDConverter)holder.getTypeConverterForClass(UUID.class);
  }

  @Override
  public final Class<TimeTableItem> getModelClass() {
    return TimeTableItem.class;
  }

  @Override
  public final TimeTableItem newInstance() {
    return new TimeTableItem();
  }

  @Override
  public final Property getProperty(String columnName) {
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`":
        return id;
      case "`day`":
        return day;
      case "`course`":
        return course;
      case "`spyId`":
        return spyId;
      case "`index`":
        return index;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, TimeTableItem model) {
    // A null id is stored as NULL rather than passed to the converter.
    values.put("`id`", model.id != null ? global_typeConverterUUIDConverter.getDBValue(model.id) : null);
    values.put("`day`", model.day);
    values.put("`course`", model.course);
    values.put("`spyId`", model.spyId);
    values.put("`index`", model.index);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, TimeTableItem model,
      int start) {
    // Positions are shifted by start; id binds as its string form or NULL, and the rest follow the
    // order of getCompiledStatementQuery.
    statement.bindStringOrNull(1 + start, model.id != null ? global_typeConverterUUIDConverter.getDBValue(model.id) : null);
    statement.bindLong(2 + start, model.day);
    statement.bindStringOrNull(3 + start, model.course);
    statement.bindLong(4 + start, model.spyId);
    statement.bindLong(5 + start, model.index);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, TimeTableItem model) {
    String idValue = null;
    // Converted once and reused for both the SET value at 1 and the WHERE value at 6, so the
    // update targets the row keyed by the model's current id.
    idValue = model.id != null ? global_typeConverterUUIDConverter.getDBValue(model.id) : null;
    statement.bindStringOrNull(1, idValue);
    statement.bindLong(2, model.day);
    statement.bindStringOrNull(3, model.course);
    statement.bindLong(4, model.spyId);
    statement.bindLong(5, model.index);
    statement.bindStringOrNull(6, idValue);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, TimeTableItem model) {
    statement.bindStringOrNull(1, model.id != null ? global_typeConverterUUIDConverter.getDBValue(model.id) : null);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, TimeTableItem model) {
    final int idIndex = cursor.getColumnIndex("id");
    // A missing or NULL id column still goes through the converter, with null as input, instead of
    // leaving the field untouched.
    if(idIndex != -1 && !cursor.isNull(idIndex)) {
      model.id = global_typeConverterUUIDConverter.getModelValue(cursor.getString(idIndex));
    } else {
      model.id = global_typeConverterUUIDConverter.getModelValue(null);
    }
    model.day = cursor.getIntOrDefault("day");
    model.course = cursor.getStringOrDefault("course");
    model.spyId = cursor.getIntOrDefault("spyId");
    model.index = cursor.getIntOrDefault("index");
  }

  @Override
  public final boolean exists(TimeTableItem model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(TimeTableItem.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(TimeTableItem model) {
    final OperatorGroup clause = OperatorGroup.clause();
    String idClause = null;
    idClause = model.id != null ? global_typeConverterUUIDConverter.getDBValue(model.id) : null;
    // invertProperty compares on the TEXT column side, so eq receives the already converted String
    // that matches what is stored, rather than a UUID.
    clause.and(id.invertProperty().eq(idClause));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `TimeTableItem`(`id`,`day`,`course`,`spyId`,`index`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // id is TEXT because the UUID is kept in its converted string form; index is backtick-quoted
    // in all SQL here because INDEX is an SQLite keyword.
    return "CREATE TABLE IF NOT EXISTS `TimeTableItem`(`id` TEXT, `day` INTEGER, `course` TEXT, `spyId` INTEGER, `index` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `TimeTableItem` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`TimeTableItem`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `TimeTableItem` SET `id`=?,`day`=?,`course`=?,`spyId`=?,`index`=? WHERE `id`=?";
  }
}
