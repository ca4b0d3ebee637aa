/*
 * Maps LibraryDocument objects to the LibraryDocument table. Rows are keyed by a caller-supplied
 * integer id and hold nullable title, description and imageUrl text plus a date stored as an
 * integer. Writes read the model through its getters and bind in the fixed column order id, title,
 * description, imageUrl, date. Reads fill the model through its setters by column name. Updates,
 * deletes and existence checks match on id, and the link table's adapter uses this class's id
 * property to resolve a document from its stored id.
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

public final class LibraryDocument_Table extends ModelAdapter<LibraryDocument> {
  public static final Property<Integer> id = new Property<Integer>(LibraryDocument.class, "id");

  public static final Property<String> title = new Property<String>(LibraryDocument.class, "title");

  public static final Property<String> description = new Property<String>(LibraryDocument.class, "description");

  public static final Property<String> imageUrl = new Property<String>(LibraryDocument.class, "imageUrl");

  public static final Property<Long> date = new Property<Long>(LibraryDocument.class, "date");

  /**
   * Keeps the same five-column order as the insert, update and creation queries below.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,title,description,imageUrl,date};

  public LibraryDocument_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LibraryDocument> getModelClass() {
    return LibraryDocument.class;
  }

  @Override
  public final LibraryDocument newInstance() {
    return new LibraryDocument();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first makes "imageUrl" and "`imageUrl`" equivalent. A name from another table throws
    // instead of returning a wrong property.
    final String $ = QueryBuilder.quoteIfNeeded(columnName);
    switch($) {
      case "`id`" : {
        return id;
      }
      case "`title`" : {
        return title;
      }
      case "`description`" : {
        return description;
      }
      case "`imageUrl`" : {
        return imageUrl;
      }
      case "`date`" : {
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
  public final void bindToInsertValues(ContentValues values, LibraryDocument model) {
    // id is included because it is the caller's key, not a value assigned on insert.
    values.put("`id`", model.getId()); 
    values.put("`title`", model.getTitle()); 
    values.put("`description`", model.getDescription()); 
    values.put("`imageUrl`", model.getImageUrl()); 
    values.put("`date`", model.getDate()); 
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, LibraryDocument model,
      int start) {
    // With start 0 this fills ? 1 to ? 5 of getCompiledStatementQuery as id, title, description,
    // imageUrl, date. Each null text field becomes NULL through bindStringOrNull.
    statement.bindLong(1  + start, model.getId());
    statement.bindStringOrNull(2 + start, model.getTitle());
    statement.bindStringOrNull(3 + start, model.getDescription());
    statement.bindStringOrNull(4 + start, model.getImageUrl());
    statement.bindLong(5 + start, model.getDate());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, LibraryDocument model) {
    // The SET list uses ? 1 to ? 5, and ? 6 repeats the id for the WHERE clause, so an update
    // always targets the row with the model's current id.
    statement.bindLong(1, model.getId());
    statement.bindStringOrNull(2, model.getTitle());
    statement.bindStringOrNull(3, model.getDescription());
    statement.bindStringOrNull(4, model.getImageUrl());
    statement.bindLong(5, model.getDate());
    statement.bindLong(6, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, LibraryDocument model) {
    // The delete statement has a single placeholder, the id.
    statement.bindLong(1, model.getId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, LibraryDocument model) {
    // Each field is read by column name, so a projection missing a column leaves that field at the
    // cursor's default instead of failing.
    model.setId(cursor.getIntOrDefault("id"));
    model.setTitle(cursor.getStringOrDefault("title"));
    model.setDescription(cursor.getStringOrDefault("description"));
    model.setImageUrl(cursor.getStringOrDefault("imageUrl"));
    model.setDate(cursor.getLongOrDefault("date"));
  }

  @Override
  public final boolean exists(LibraryDocument model, DatabaseWrapper wrapper) {
    // No positive-id guard: any id, including 0, runs a count query on the id column.
    return SQLite.selectCountOf()
        .from(LibraryDocument.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LibraryDocument model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getTableName() {
    return "`LibraryDocument`";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `LibraryDocument`(`id`,`title`,`description`,`imageUrl`,`date`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The id is a plain INTEGER primary key without AUTOINCREMENT, so two documents saved with one
    // id conflict.
    return "CREATE TABLE IF NOT EXISTS `LibraryDocument`(`id` INTEGER, `title` TEXT, `description` TEXT, `imageUrl` TEXT, `date` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `LibraryDocument` SET `id`=?,`title`=?,`description`=?,`imageUrl`=?,`date`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `LibraryDocument` WHERE `id`=?";
  }
}
