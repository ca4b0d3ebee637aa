/*
 * Maps MarkType objects to and from the `MarkType` SQLite table for DBFlow. The table's key is the
 * pair (`id`, `monthId`), so one id can appear once per month. Every key-based step binds or
 * compares both parts: the update WHERE, the delete WHERE and the primary-condition clause used by
 * exists. The table declares no foreign keys, so saving a MarkType writes only its own four
 * columns.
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

public final class MarkType_Table extends ModelAdapter<MarkType> {
  public static final Property<Integer> id = new Property<Integer>(MarkType.class, "id");

  public static final Property<String> title = new Property<String>(MarkType.class, "title");

  public static final Property<Integer> monthId = new Property<Integer>(MarkType.class, "monthId");

  public static final Property<String> month = new Property<String>(MarkType.class, "month");

  /**
   * Order matches the creation and insert column order: id, title, monthId, month.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,title,monthId,month};

  public MarkType_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<MarkType> getModelClass() {
    return MarkType.class;
  }

  @Override
  public final MarkType newInstance() {
    return new MarkType();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Names are quoted before matching, so "month" and "`month`" both resolve; names from other
    // tables throw.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`": {
        return id;
      }
      case "`title`": {
        return title;
      }
      case "`monthId`": {
        return monthId;
      }
      case "`month`": {
        return month;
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
  public final void bindToInsertValues(ContentValues contentValues, MarkType model) {
    // Keys carry backticks to match the quoted column names used elsewhere in this adapter.
    contentValues.put("`id`", model.getId());
    contentValues.put("`title`", model.getTitle());
    contentValues.put("`monthId`", model.getMonthId());
    contentValues.put("`month`", model.getMonth());
  }

  @Override
  public final  void bindToInsertStatement(DatabaseStatement statement, MarkType model,
      int start) {
    // All four indexes shift by start; with start 0, id goes to placeholder 1 and month to 4.
    statement.bindLong(1 + start, model.getId());
    statement.bindStringOrNull(2 + start, model.getTitle());
    statement.bindLong(3 + start, model.getMonthId());
    statement.bindStringOrNull(4 + start, model.getMonth());
  }

  @Override
  public final  void bindToUpdateStatement(DatabaseStatement statement, MarkType model) {
    // Placeholders 1 to 4 are SET values; 5 and 6 are the WHERE key parts, taken from the same
    // object, so the update matches the row whose (id, monthId) equals the object's current pair.
    statement.bindLong(1, model.getId());
    statement.bindStringOrNull(2, model.getTitle());
    statement.bindLong(3, model.getMonthId());
    statement.bindStringOrNull(4, model.getMonth());
    statement.bindLong(5, model.getId());
    statement.bindLong(6, model.getMonthId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, MarkType model) {
    // Both key parts are needed; binding only id would leave the monthId placeholder unbound and
    // the delete would not match by the full key.
    statement.bindLong(1, model.getId());
    statement.bindLong(2, model.getMonthId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, MarkType model) {
    // Missing or NULL columns fall back to defaults through the OrDefault reads, so a partial
    // projection still fills an object.
    model.setId(cursor.getIntOrDefault("id"));
    model.setTitle(cursor.getStringOrDefault("title"));
    model.setMonthId(cursor.getIntOrDefault("monthId"));
    model.setMonth(cursor.getStringOrDefault("month"));
  }

  @Override
  public final boolean exists(MarkType model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(MarkType.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(MarkType model) {
    // The two conditions are ANDed, so exists matches one (id, monthId) pair; for example id 3 in
    // monthId 1 and id 3 in monthId 2 count as separate rows.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    clause.and(monthId.eq(model.getMonthId()));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // PRIMARY KEY(`id`, `monthId`) is the composite key that Mark rows point at through their
    // `type_id` and `type_monthId` columns.
    return "CREATE TABLE IF NOT EXISTS `MarkType`(`id` INTEGER, `title` TEXT, `monthId` INTEGER, `month` TEXT, PRIMARY KEY(`id`, `monthId`))";
  }

  @Override
  public final String getUpdateStatementQuery() {
      // The WHERE lists both key parts in the same order as bindToUpdateStatement's placeholders 5
      // and 6.
      return "UPDATE `MarkType` SET `id`=?,`title`=?,`monthId`=?,`month`=? WHERE `id`=? AND `monthId`=?";
    }

  @Override
  public final String getDeleteStatementQuery() {
      // Bound by bindToDeleteStatement with id at 1 and monthId at 2.
      return "DELETE FROM `MarkType` WHERE `id`=? AND `monthId`=?";
    }

  @Override
  public final String getCompiledStatementQuery() {
      // Four placeholders, filled by bindToInsertStatement in this column order.
      return "INSERT INTO `MarkType`(`id`,`title`,`monthId`,`month`) VALUES (?,?,?,?)";
    }

  @Override
  public final String getTableName() {
    return "`MarkType`";
  }
}
