/*
 * Maps Mark objects to and from the `Mark` SQLite table for DBFlow. Each Mark refers to a Course
 * by the pair (`course_id`, `course_spyId`) and to a MarkType by the pair (`type_id`,
 * `type_monthId`), and each pair is written either fully set or fully NULL. Before the row is
 * written, saveForeignKeys saves the MarkType, but the Course is saved nowhere here. On load, each
 * reference is rebuilt by a separate query for the full row, so loading one Mark can run two extra
 * selects. `seen` is stored as 0 or 1.
 */
package iq.alkafeel.smartschools.student.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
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

public final class Mark_Table extends ModelAdapter<Mark> {
  public static final Property<Integer> id = new Property<Integer>(Mark.class, "id");

  /**
   * The column is named `mark2` but is written from getMark and read into setMark.
   */
  public static final Property<String> mark2 = new Property<String>(Mark.class, "mark2");

  public static final Property<Integer> course_id = new Property<Integer>(Mark.class, "course_id");

  public static final Property<Integer> course_spyId = new Property<Integer>(Mark.class, "course_spyId");

  public static final Property<Integer> type_id = new Property<Integer>(Mark.class, "type_id");

  public static final Property<Integer> type_monthId = new Property<Integer>(Mark.class, "type_monthId");

  public static final Property<Integer> spyId = new Property<Integer>(Mark.class, "spyId");

  public static final Property<Long> date = new Property<Long>(Mark.class, "date");

  public static final Property<Boolean> seen = new Property<Boolean>(Mark.class, "seen");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,mark2,course_id,course_spyId,type_id,type_monthId,spyId,date,seen};

  /**
   * Non-unique index named firstIndex over `spyId`; the false argument marks it as not unique.
   */
  public static final IndexProperty<Mark> index_firstIndex = new IndexProperty<Mark>("firstIndex", false, Mark.class, spyId);

  public Mark_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Mark> getModelClass() {
    return Mark.class;
  }

  @Override
  public final Mark newInstance() {
    return new Mark();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Names are quoted before matching, so bare and backticked forms both resolve; any other name
    // throws.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`": {
        return id;
      }
      case "`mark2`": {
        return mark2;
      }
      case "`course_id`": {
        return course_id;
      }
      case "`course_spyId`": {
        return course_spyId;
      }
      case "`type_id`": {
        return type_id;
      }
      case "`type_monthId`": {
        return type_monthId;
      }
      case "`spyId`": {
        return spyId;
      }
      case "`date`": {
        return date;
      }
      case "`seen`": {
        return seen;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void saveForeignKeys(Mark model, DatabaseWrapper wrapper) {
    if (model.getType() != null) {
      model.getType().save(wrapper);
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, Mark model) {
    contentValues.put("`id`", model.getId());
    contentValues.put("`mark2`", model.getMark());
    // Both parts of each composite reference are written together, or both as NULL, so a row never
    // holds half a key.
    if (model.getCourse()!= null) {
      contentValues.put("`course_id`", model.getCourse().id);
      contentValues.put("`course_spyId`", model.getCourse().spyId);
    } else {
      contentValues.putNull("`course_id`");
      contentValues.putNull("`course_spyId`");
    }
    if (model.getType()!= null) {
      contentValues.put("`type_id`", model.getType().getId());
      contentValues.put("`type_monthId`", model.getType().getMonthId());
    } else {
      contentValues.putNull("`type_id`");
      contentValues.putNull("`type_monthId`");
    }
    contentValues.put("`spyId`", model.getSpyId());
    contentValues.put("`date`", model.getDate());
    // ContentValues stores the boolean as the integer 1 or 0, the same form bindToInsertStatement
    // uses.
    contentValues.put("`seen`", model.isSeen() ? 1 : 0);
  }

  @Override
  public final  void bindToInsertStatement(DatabaseStatement statement, Mark model, int start) {
    // start shifts all nine indexes; with start 0, id fills placeholder 1 and seen fills 9,
    // matching the insert query.
    statement.bindLong(1 + start, model.getId());
    statement.bindStringOrNull(2 + start, model.getMark());
    if (model.getCourse()!= null) {
      statement.bindLong(3 + start, model.getCourse().id);
      statement.bindLong(4 + start, model.getCourse().spyId);
    } else {
      statement.bindNull(3 + start);
      statement.bindNull(4 + start);
    }
    if (model.getType()!= null) {
      statement.bindLong(5 + start, model.getType().getId());
      statement.bindLong(6 + start, model.getType().getMonthId());
    } else {
      statement.bindNull(5 + start);
      statement.bindNull(6 + start);
    }
    statement.bindLong(7 + start, model.getSpyId());
    statement.bindLong(8 + start, model.getDate());
    statement.bindLong(9 + start, model.isSeen() ? 1L : 0L);
  }

  @Override
  public final  void bindToUpdateStatement(DatabaseStatement statement, Mark model) {
    // Placeholders 1 to 9 are the SET values; 10 is the WHERE id, taken from the same object, so
    // the row updated is the one with the object's current id.
    statement.bindLong(1, model.getId());
    statement.bindStringOrNull(2, model.getMark());
    if (model.getCourse()!= null) {
      statement.bindLong(3, model.getCourse().id);
      statement.bindLong(4, model.getCourse().spyId);
    } else {
      statement.bindNull(3);
      statement.bindNull(4);
    }
    if (model.getType()!= null) {
      statement.bindLong(5, model.getType().getId());
      statement.bindLong(6, model.getType().getMonthId());
    } else {
      statement.bindNull(5);
      statement.bindNull(6);
    }
    statement.bindLong(7, model.getSpyId());
    statement.bindLong(8, model.getDate());
    statement.bindLong(9, model.isSeen() ? 1L : 0L);
    statement.bindLong(10, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Mark model) {
    // The primary key is `id` alone, so one placeholder identifies the row.
    statement.bindLong(1, model.getId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Mark model) {
    // OrDefault reads give a default when the column is absent or NULL.
    model.setId(cursor.getIntOrDefault("id"));
    model.setMark(cursor.getStringOrDefault("mark2"));
    // The course is looked up only when both key columns are present and non-null; querySingle
    // yields null when no Course row matches, so a dangling key also leaves the course null.
    int index_course_id = cursor.getColumnIndex("course_id");
    int index_course_spyId = cursor.getColumnIndex("course_spyId");
    if(index_course_id != -1 && !cursor.isNull(index_course_id)
       && index_course_spyId != -1 && !cursor.isNull(index_course_spyId)) {
      model.setCourse(SQLite.select()
      .from(Course.class)
      .where()
      .and(Course_Table.id.eq(cursor.getInt(index_course_id)))
      .and(Course_Table.spyId.eq(cursor.getInt(index_course_spyId)))
      .querySingle());
    } else {
      model.setCourse(null);
    }
    // Same rule as for the course: both type columns must be present and non-null, and the full
    // MarkType row is fetched by the composite key (id, monthId).
    int index_type_id = cursor.getColumnIndex("type_id");
    int index_type_monthId = cursor.getColumnIndex("type_monthId");
    if(index_type_id != -1 && !cursor.isNull(index_type_id)
       && index_type_monthId != -1 && !cursor.isNull(index_type_monthId)) {
      model.setType(SQLite.select()
      .from(MarkType.class)
      .where()
      .and(MarkType_Table.id.eq(cursor.getInt(index_type_id)))
      .and(MarkType_Table.monthId.eq(cursor.getInt(index_type_monthId)))
      .querySingle());
    } else {
      model.setType(null);
    }
    model.setSpyId(cursor.getIntOrDefault("spyId"));
    model.setDate(cursor.getLongOrDefault("date"));
    // A missing or NULL `seen` column loads as false rather than failing.
    int index_seen = cursor.getColumnIndex("seen");
    if(index_seen != -1 && !cursor.isNull(index_seen)) {
      model.setSeen(cursor.getBoolean(index_seen));
    } else {
      model.setSeen(false);
    }
  }

  @Override
  public final boolean exists(Mark model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(Mark.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Mark model) {
    // Only `id` forms the key; `spyId` is indexed but is not part of it.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // The two composite foreign keys reference Course(`id`, `spyId`) and MarkType(`id`,
    // `monthId`), with both table names resolved at run time; NO ACTION means changes there never
    // cascade into these columns.
    return "CREATE TABLE IF NOT EXISTS `Mark`(`id` INTEGER, `mark2` TEXT, `course_id` INTEGER "
        + ",`course_spyId` INTEGER, `type_id` INTEGER "
        + ",`type_monthId` INTEGER, `spyId` INTEGER, `date` INTEGER, `seen` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`course_id`, `course_spyId`) REFERENCES "+ FlowManager.getTableName(Course.class) + "(`id`, `spyId`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`type_id`, `type_monthId`) REFERENCES "+ FlowManager.getTableName(MarkType.class) + "(`id`, `monthId`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final String getUpdateStatementQuery() {
      // Column order matches bindToUpdateStatement, and placeholder 10 is the WHERE id.
      return "UPDATE `Mark` SET `id`=?,`mark2`=?,`course_id`=?,`course_spyId`=?,`type_id`=?,`type_monthId`=?,`spyId`=?,`date`=?,`seen`=? WHERE `id`=?";
    }

  @Override
  public final String getDeleteStatementQuery() {
      // Bound by bindToDeleteStatement with the object's id.
      return "DELETE FROM `Mark` WHERE `id`=?";
    }

  @Override
  public final String getCompiledStatementQuery() {
      // Nine placeholders in the same order as ALL_COLUMN_PROPERTIES and bindToInsertStatement.
      return "INSERT INTO `Mark`(`id`,`mark2`,`course_id`,`course_spyId`,`type_id`,`type_monthId`,`spyId`,`date`,`seen`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

  @Override
  public final String getTableName() {
    return "`Mark`";
  }
}
