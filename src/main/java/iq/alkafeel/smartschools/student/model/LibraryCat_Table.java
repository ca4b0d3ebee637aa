/*
 * Maps LibraryCat objects to the LibraryCat table, keyed by an integer id that the caller supplies
 * rather than one assigned on insert. The table also holds a nullable title and a date stored as
 * an integer. Writes read the model through its getters and bind in the column order id, title,
 * date. Reads fill the model through its setters, and updates, deletes and existence checks all
 * match on id.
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

public final class LibraryCat_Table extends ModelAdapter<LibraryCat> {
  public static final Property<Integer> id = new Property<Integer>(LibraryCat.class, "id");

  public static final Property<String> title = new Property<String>(LibraryCat.class, "title");

  public static final Property<Long> date = new Property<Long>(LibraryCat.class, "date");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,title,date};

  public LibraryCat_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LibraryCat> getModelClass() {
    return LibraryCat.class;
  }

  @Override
  public final LibraryCat newInstance() {
    return new LibraryCat();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets both "title" and "`title`" match. Any unknown name throws rather than
    // returning null.
    final String $ = QueryBuilder.quoteIfNeeded(columnName);
    switch($) {
      case "`id`" : {
        return id;
      }
      case "`title`" : {
        return title;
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
  public final void bindToInsertValues(ContentValues values, LibraryCat model) {
    // id is written along with the other columns because this table has no auto-increment, so the
    // caller's id becomes the key.
    values.put("`id`", model.getId()); 
    values.put("`title`", model.getTitle()); 
    values.put("`date`", model.getDate()); 
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, LibraryCat model, int start) {
    // With start 0 the three values fill the ? of getCompiledStatementQuery in order.
    // bindStringOrNull turns a null title into NULL, while id and date are always bound as longs.
    statement.bindLong(1  + start, model.getId());
    statement.bindStringOrNull(2 + start, model.getTitle());
    statement.bindLong(3 + start, model.getDate());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, LibraryCat model) {
    // ? 4 repeats the id for the WHERE clause. Because the same id also goes into SET, the key
    // cannot change through this update.
    statement.bindLong(1, model.getId());
    statement.bindStringOrNull(2, model.getTitle());
    statement.bindLong(3, model.getDate());
    statement.bindLong(4, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, LibraryCat model) {
    statement.bindLong(1, model.getId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, LibraryCat model) {
    // Values are read by column name, so column order in the cursor does not matter, and a missing
    // column falls back to the cursor's default.
    model.setId(cursor.getIntOrDefault("id"));
    model.setTitle(cursor.getStringOrDefault("title"));
    model.setDate(cursor.getLongOrDefault("date"));
  }

  @Override
  public final boolean exists(LibraryCat model, DatabaseWrapper wrapper) {
    // There is no positive-id guard here, so even an id of 0 runs the count query.
    return SQLite.selectCountOf()
        .from(LibraryCat.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LibraryCat model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getTableName() {
    return "`LibraryCat`";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `LibraryCat`(`id`,`title`,`date`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // PRIMARY KEY(id) without AUTOINCREMENT, so a second category saved with the same id conflicts
    // with the first.
    return "CREATE TABLE IF NOT EXISTS `LibraryCat`(`id` INTEGER, `title` TEXT, `date` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `LibraryCat` SET `id`=?,`title`=?,`date`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `LibraryCat` WHERE `id`=?";
  }
}
