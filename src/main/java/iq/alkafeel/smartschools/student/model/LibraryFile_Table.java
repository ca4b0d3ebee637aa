/*
 * Maps LibraryFile objects to and from the `LibraryFile` SQLite table for DBFlow. The static
 * Property constants name the columns for query building. The bind methods fill the positional
 * placeholders of the insert, update and delete SQL strings at the bottom, in the same column
 * order. loadFromCursor reads a row back into an object. The linked LibraryDocument is stored only
 * as its id in `document_id`, and on load it is rebuilt as a bare LibraryDocument that holds just
 * that id.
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
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class LibraryFile_Table extends ModelAdapter<LibraryFile> {
  public static final Property<Integer> id = new Property<Integer>(LibraryFile.class, "id");

  public static final Property<String> title = new Property<String>(LibraryFile.class, "title");

  public static final Property<String> fileUrl = new Property<String>(LibraryFile.class, "fileUrl");

  public static final Property<Integer> document_id = new Property<Integer>(LibraryFile.class, "document_id");

  public static final Property<Long> downloadReference = new Property<Long>(LibraryFile.class, "downloadReference");

  /**
   * Order matches the column order of the creation and insert queries, so index i here corresponds
   * to placeholder i+1 in getCompiledStatementQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,title,fileUrl,document_id,downloadReference};

  public LibraryFile_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LibraryFile> getModelClass() {
    return LibraryFile.class;
  }

  @Override
  public final LibraryFile newInstance() {
    return new LibraryFile();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so both "id" and "`id`" reach the same case;
    // any name not in this table throws instead of returning null.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`": {
        return id;
      }
      case "`title`": {
        return title;
      }
      case "`fileUrl`": {
        return fileUrl;
      }
      case "`document_id`": {
        return document_id;
      }
      case "`downloadReference`": {
        return downloadReference;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void saveForeignKeys(LibraryFile model, DatabaseWrapper wrapper) {
    if (model.getDocument() != null) {
      model.getDocument().save(wrapper);
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, LibraryFile model) {
    contentValues.put("`id`", model.getId());
    contentValues.put("`title`", model.getTitle());
    contentValues.put("`fileUrl`", model.getFileUrl());
    // A missing document is written as SQL NULL, not 0, so it cannot be mistaken for a document
    // whose id is 0.
    if (model.getDocument()!= null) {
      contentValues.put("`document_id`", model.getDocument().getId());
    } else {
      contentValues.putNull("`document_id`");
    }
    contentValues.put("`downloadReference`", model.getDownloadReference());
  }

  @Override
  public final  void bindToInsertStatement(DatabaseStatement statement, LibraryFile model,
      int start) {
    // start shifts every placeholder index by the same amount; with start 0, id fills placeholder
    // 1 and downloadReference fills 5, matching the five ? marks of the insert query.
    statement.bindLong(1 + start, model.getId());
    statement.bindStringOrNull(2 + start, model.getTitle());
    statement.bindStringOrNull(3 + start, model.getFileUrl());
    if (model.getDocument()!= null) {
      statement.bindLong(4 + start, model.getDocument().getId());
    } else {
      statement.bindNull(4 + start);
    }
    statement.bindLong(5 + start, model.getDownloadReference());
  }

  @Override
  public final  void bindToUpdateStatement(DatabaseStatement statement, LibraryFile model) {
    // Placeholders 1 to 5 are the SET values of getUpdateStatementQuery; placeholder 6 is the
    // WHERE id, bound from the same object, so the row updated is the one whose id equals the
    // object's current id.
    statement.bindLong(1, model.getId());
    statement.bindStringOrNull(2, model.getTitle());
    statement.bindStringOrNull(3, model.getFileUrl());
    if (model.getDocument()!= null) {
      statement.bindLong(4, model.getDocument().getId());
    } else {
      statement.bindNull(4);
    }
    statement.bindLong(5, model.getDownloadReference());
    statement.bindLong(6, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, LibraryFile model) {
    // Fills the single WHERE `id`=? placeholder of getDeleteStatementQuery.
    statement.bindLong(1, model.getId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, LibraryFile model) {
    // The OrDefault reads fall back to a default value when the column is absent from the cursor
    // or is NULL, so a partial projection still yields an object.
    model.setId(cursor.getIntOrDefault("id"));
    model.setTitle(cursor.getStringOrDefault("title"));
    model.setFileUrl(cursor.getStringOrDefault("fileUrl"));
    // getColumnIndex gives -1 when the cursor lacks the column; only when the column is present
    // and non-null is a LibraryDocument created, and it carries the id alone, with none of the
    // document's other fields loaded.
    int index_document_id = cursor.getColumnIndex("document_id");
    if(index_document_id != -1 && !cursor.isNull(index_document_id)) {
      model.setDocument(new LibraryDocument());
      model.getDocument().setId(cursor.getInt(index_document_id));
    } else {
      model.setDocument(null);
    }
    model.setDownloadReference(cursor.getLongOrDefault("downloadReference"));
  }

  @Override
  public final boolean exists(LibraryFile model, DatabaseWrapper wrapper) {
    // A row exists when counting rows that match the primary-key clause (id only) returns data.
    return SQLite.selectCountOf()
    .from(LibraryFile.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LibraryFile model) {
    // The primary key is `id` alone, so this clause alone locates the row for exists.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // The referenced table name is resolved from LibraryDocument at run time; NO ACTION on update
    // and delete means changes to a document never cascade into the `document_id` values here.
    return "CREATE TABLE IF NOT EXISTS `LibraryFile`(`id` INTEGER, `title` TEXT, `fileUrl` TEXT, `document_id` INTEGER, `downloadReference` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`document_id`) REFERENCES "+ FlowManager.getTableName(LibraryDocument.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final String getUpdateStatementQuery() {
      // SET order and the trailing WHERE placeholder line up with bindToUpdateStatement's indexes
      // 1 to 6.
      return "UPDATE `LibraryFile` SET `id`=?,`title`=?,`fileUrl`=?,`document_id`=?,`downloadReference`=? WHERE `id`=?";
    }

  @Override
  public final String getDeleteStatementQuery() {
      return "DELETE FROM `LibraryFile` WHERE `id`=?";
    }

  @Override
  public final String getCompiledStatementQuery() {
      // Column order matches bindToInsertStatement, where placeholder n receives value n + start.
      return "INSERT INTO `LibraryFile`(`id`,`title`,`fileUrl`,`document_id`,`downloadReference`) VALUES (?,?,?,?,?)";
    }

  @Override
  public final String getTableName() {
    return "`LibraryFile`";
  }
}
