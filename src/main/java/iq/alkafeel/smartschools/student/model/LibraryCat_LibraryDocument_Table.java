/*
 * Maps LibraryCat_LibraryDocument objects, each linking one LibraryDocument to one LibraryCat, to
 * rows of a SQLite table with an auto-increment _id and two foreign-key columns. Writes store only
 * the linked objects' getId() values and bind NULL when a link is null. Reads turn each stored id
 * back into a full object with a separate select on LibraryDocument or LibraryCat. SQLite assigns
 * the row id on insert, and the model keeps it in its _id field, which updates, deletes and
 * existence checks all match on.
 */
package iq.alkafeel.smartschools.student.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class LibraryCat_LibraryDocument_Table extends ModelAdapter<LibraryCat_LibraryDocument> {
  public static final Property<Long> _id = new Property<Long>(LibraryCat_LibraryDocument.class, "_id");

  public static final Property<Integer> libraryDocument_id = new Property<Integer>(LibraryCat_LibraryDocument.class, "libraryDocument_id");

  public static final Property<Integer> libraryCat_id = new Property<Integer>(LibraryCat_LibraryDocument.class, "libraryCat_id");

  /**
   * The order _id, libraryDocument_id, libraryCat_id matches the column order of the creation
   * query and of the compiled insert.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,libraryDocument_id,libraryCat_id};

  public LibraryCat_LibraryDocument_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LibraryCat_LibraryDocument> getModelClass() {
    return LibraryCat_LibraryDocument.class;
  }

  @Override
  public final LibraryCat_LibraryDocument newInstance() {
    return new LibraryCat_LibraryDocument();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets both "_id" and "`_id`" reach the same case. Any other name, including a
    // column of another table, falls through to the exception.
    final String $ = QueryBuilder.quoteIfNeeded(columnName);
    switch($) {
      case "`_id`" : {
        return _id;
      }
      case "`libraryDocument_id`" : {
        return libraryDocument_id;
      }
      case "`libraryCat_id`" : {
        return libraryCat_id;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(LibraryCat_LibraryDocument model, Number id) {
    model._id= id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(LibraryCat_LibraryDocument model) {
    return model._id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  public final ModelSaver<LibraryCat_LibraryDocument> createSingleModelSaver() {
    // Works with getAutoIncrementingId and updateAutoIncrement above, so the saver can read the
    // _id and write back the value SQLite assigns.
    return new AutoIncrementModelSaver<LibraryCat_LibraryDocument>();
  }

  @Override
  public final String getTableName() {
    return "`LibraryCat_LibraryDocument`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, LibraryCat_LibraryDocument model) {
    // Only the linked objects' ids are stored, and the linked objects themselves are not written
    // here. A null link becomes a NULL column instead of failing.
    if (model.libraryDocument != null) {
      values.put("`libraryDocument_id`", model.libraryDocument.getId()); 
    } else {
      values.putNull("`libraryDocument_id`");
    }
    if (model.libraryCat != null) {
      values.put("`libraryCat_id`", model.libraryCat.getId()); 
    } else {
      values.putNull("`libraryCat_id`");
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, LibraryCat_LibraryDocument model) {
    // Puts _id ahead of the two link columns, giving the full three-column set used when the id is
    // already known.
    values.put("`_id`", model._id); 
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, LibraryCat_LibraryDocument model,
      int start) {
    // Positions follow the placeholders of getInsertStatementQuery: with start 0, libraryDocument
    // goes to ? 1 and libraryCat to ? 2.
    if (model.libraryDocument != null) {
      statement.bindLong(1 + start, model.libraryDocument.getId());
    } else {
      statement.bindNull(1  + start);
    }
    if (model.libraryCat != null) {
      statement.bindLong(2 + start, model.libraryCat.getId());
    } else {
      statement.bindNull(2  + start);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, LibraryCat_LibraryDocument model) {
    // Passing start 1 shifts the two link columns to ? 2 and ? 3, after _id at ? 1, which matches
    // the column order of getCompiledStatementQuery.
    statement.bindLong(1, model._id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, LibraryCat_LibraryDocument model) {
    // The statement has four placeholders. The SET list takes _id, libraryDocument_id and
    // libraryCat_id in ? 1 to ? 3, and the WHERE clause takes _id again in ? 4, so the row keeps
    // its id.
    statement.bindLong(1, model._id);
    if (model.libraryDocument != null) {
      statement.bindLong(2, model.libraryDocument.getId());
    } else {
      statement.bindNull(2);
    }
    if (model.libraryCat != null) {
      statement.bindLong(3, model.libraryCat.getId());
    } else {
      statement.bindNull(3);
    }
    statement.bindLong(4, model._id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement,
      LibraryCat_LibraryDocument model) {
    statement.bindLong(1, model._id);
  }

  @Override
  public final String getCreationQuery() {
    // The foreign keys point at the id column of the table names looked up for LibraryDocument and
    // LibraryCat. NO ACTION means deleting a document or a category does not cascade to these link
    // rows.
    return "CREATE TABLE IF NOT EXISTS `LibraryCat_LibraryDocument`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `libraryDocument_id` INTEGER, `libraryCat_id` INTEGER, FOREIGN KEY(`libraryDocument_id`) REFERENCES "
        + FlowManager.getTableName(LibraryDocument.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`libraryCat_id`) REFERENCES "
        + FlowManager.getTableName(LibraryCat.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, LibraryCat_LibraryDocument model) {
    model._id = cursor.getLongOrDefault("_id");
    // getColumnIndex returns -1 when the cursor lacks the column, for example when a projection
    // omits it. In that case, as with a NULL value, the link is set to null.
    int index_libraryDocument_id = cursor.getColumnIndex("libraryDocument_id");
    if (index_libraryDocument_id != -1 && !cursor.isNull(index_libraryDocument_id)) {
      // Each non-null link costs one extra query per loaded row, so loading n rows can issue up to
      // 2n selects. If no row has the stored id, querySingle gives null.
      model.libraryDocument = SQLite.select()
          .from(LibraryDocument.class).where().and(LibraryDocument_Table.id.eq(cursor.getInt(index_libraryDocument_id)))
          .querySingle();
    } else  {
      model.libraryDocument = null;
    }
    int index_libraryCat_id = cursor.getColumnIndex("libraryCat_id");
    if (index_libraryCat_id != -1 && !cursor.isNull(index_libraryCat_id)) {
      model.libraryCat = SQLite.select()
          .from(LibraryCat.class).where().and(LibraryCat_Table.id.eq(cursor.getInt(index_libraryCat_id)))
          .querySingle();
    } else  {
      model.libraryCat = null;
    }
  }

  @Override
  public final boolean exists(LibraryCat_LibraryDocument model, DatabaseWrapper wrapper) {
    // An _id of 0 or less counts as never saved and returns false without running a query.
    // Otherwise a count query on _id decides.
    return model._id > 0 && SQLite.selectCountOf()
        .from(LibraryCat_LibraryDocument.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LibraryCat_LibraryDocument model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model._id));
    return clause;
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out _id so that SQLite assigns the next value itself.
    return "INSERT INTO `LibraryCat_LibraryDocument`(`libraryDocument_id`,`libraryCat_id`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `LibraryCat_LibraryDocument`(`_id`,`libraryDocument_id`,`libraryCat_id`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `LibraryCat_LibraryDocument` SET `_id`=?,`libraryDocument_id`=?,`libraryCat_id`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `LibraryCat_LibraryDocument` WHERE `_id`=?";
  }
}
