/*
 * Maps Contact objects to and from rows of the SQLite table `Contact` for the DBFlow library,
 * whose ModelAdapter base class calls these methods when a model is saved, updated, deleted,
 * checked or loaded. Each static Property names one column, and getProperty and
 * ALL_COLUMN_PROPERTIES expose them to query builders. The insert, update and delete binders fill
 * the `?` placeholders of the SQL strings below in the same column order. A column change
 * therefore has to be made in the property list, every binder, loadFromCursor and each SQL string
 * together. Rows are keyed by the pair tpy and spyId.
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

public final class Contact_Table extends ModelAdapter<Contact> {
  /**
   * Primary Key
   */
  public static final Property<Integer> tpy = new Property<Integer>(Contact.class, "tpy");

  public static final Property<Integer> personId = new Property<Integer>(Contact.class, "personId");

  public static final Property<String> name = new Property<String>(Contact.class, "name");

  public static final Property<String> imageName = new Property<String>(Contact.class, "imageName");

  /**
   * Primary Key
   */
  public static final Property<Integer> spyId = new Property<Integer>(Contact.class, "spyId");

  public static final Property<Boolean> canMessage = new Property<Boolean>(Contact.class, "canMessage");

  /**
   * Order matches the column lists of the INSERT and CREATE statements and the binding order of
   * the binders.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{tpy, personId, name, imageName, spyId, canMessage};

  public Contact_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Contact> getModelClass() {
    return Contact.class;
  }

  @Override
  public final Contact newInstance() {
    return new Contact();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so a name passed with or without backticks
    // matches the case labels below; any other name reaches the default and throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`tpy`": {
        return tpy;
      }
      case "`personId`": {
        return personId;
      }
      case "`name`": {
        return name;
      }
      case "`imageName`": {
        return imageName;
      }
      case "`spyId`": {
        return spyId;
      }
      case "`canMessage`": {
        return canMessage;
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
  public final void bindToInsertValues(ContentValues values, Contact model) {
    values.put("`tpy`", model.getTpy());

    values.put("`personId`", model.getPersonId());

    values.put("`name`", model.getName());

    values.put("`imageName`", model.getImageName());

    values.put("`spyId`", model.getSpyId());

    // Booleans are stored as INTEGER 1 or 0, matching the canMessage column type and the read in
    // loadFromCursor.
    values.put("`canMessage`", model.isCanMessage() ? 1 : 0);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, Contact model, int start) {
    // Indexes are offset by start so these six values can follow values already bound at lower
    // positions; with start 0, tpy goes to index 1 and canMessage to index 6.
    sqLiteStatement.bindLong(start + 1, model.getTpy());
    sqLiteStatement.bindLong(start + 2, model.getPersonId());
    sqLiteStatement.bindStringOrNull(start + 3, model.getName());
    sqLiteStatement.bindStringOrNull(start + 4, model.getImageName());
    sqLiteStatement.bindLong(start + 5, model.getSpyId());
    sqLiteStatement.bindLong(start + 6, model.isCanMessage() ? 1 : 0);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, Contact model) {
    // Positions 1 to 6 fill the SET list in column order.
    sqLiteStatement.bindLong(1, model.getTpy());
    sqLiteStatement.bindLong(2, model.getPersonId());
    sqLiteStatement.bindStringOrNull(3, model.getName());
    sqLiteStatement.bindStringOrNull(4, model.getImageName());
    sqLiteStatement.bindLong(5, model.getSpyId());
    sqLiteStatement.bindLong(6, model.isCanMessage() ? 1 : 0);
    // Positions 7 and 8 fill the WHERE clause with the model's current key, so the SET writes the
    // same tpy and spyId back and an update never moves a row to another key.
    sqLiteStatement.bindLong(7, model.getTpy());
    sqLiteStatement.bindLong(8, model.getSpyId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, Contact model) {
    // Binds the composite key in the order tpy then spyId used by getDeleteStatementQuery.
    sqLiteStatement.bindLong(1, model.getTpy());
    sqLiteStatement.bindLong(2, model.getSpyId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Contact model) {
    // getIntOrDefault and getStringOrDefault give 0 or null when a column is absent from the
    // cursor or holds NULL, so a cursor with fewer columns still loads.
    model.setTpy(cursor.getIntOrDefault("tpy"));
    model.setPersonId(cursor.getIntOrDefault("personId"));
    model.setName(cursor.getStringOrDefault("name"));
    model.setImageName(cursor.getStringOrDefault("imageName"));
    model.setSpyId(cursor.getIntOrDefault("spyId"));
    // canMessage is read by index so that a missing column (-1) or a NULL value becomes false
    // instead of failing.
    int index_canMessage = cursor.getColumnIndex("canMessage");
    if (index_canMessage != -1 && !cursor.isNull(index_canMessage)) {
      model.setCanMessage(cursor.getBoolean(index_canMessage));
    } else {
      model.setCanMessage(false);
    }
  }

  @Override
  public final boolean exists(Contact model, DatabaseWrapper wrapper) {
    // Counts rows that match both key columns; hasData is true when that count is above zero.
    return SQLite.selectCountOf()
    .from(Contact.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Contact model) {
    // Builds tpy = model tpy AND spyId = model spyId, the same key that the update and delete
    // WHERE clauses use.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(tpy.eq(model.getTpy()));
    clause.and(spyId.eq(model.getSpyId()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Contact`(`tpy`,`personId`,`name`,`imageName`,`spyId`,`canMessage`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes creation a no-op when the table is already there; the composite key lets
    // one tpy value repeat under different spyId values.
    return "CREATE TABLE IF NOT EXISTS `Contact`(`tpy` INTEGER, `personId` INTEGER, `name` TEXT, `imageName` TEXT, `spyId` INTEGER, `canMessage` INTEGER, PRIMARY KEY(`tpy`, `spyId`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Contact` WHERE `tpy`=? AND `spyId`=?";
  }

  @Override
  public final String getTableName() {
    return "`Contact`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Contact` SET `tpy`=?,`personId`=?,`name`=?,`imageName`=?,`spyId`=?,`canMessage`=? WHERE `tpy`=? AND `spyId`=?";
  }
}
