/*
 * Maps JobTag objects to rows of the SQLite table job_tags for DBFlow's ModelAdapter. Every column
 * is part of the primary key, so a row is identified by its full personId, spyId and tag values,
 * and one person can hold several tags under the same spyId. The binders fill the SQL placeholders
 * in that column order through the model's accessors, and the WHERE clauses of update and delete
 * repeat all three values.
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

public final class JobTag_Table extends ModelAdapter<JobTag> {
  /**
   * Primary Key
   */
  public static final Property<Integer> personId = new Property<Integer>(JobTag.class, "personId");

  /**
   * Primary Key
   */
  public static final Property<Integer> spyId = new Property<Integer>(JobTag.class, "spyId");

  /**
   * Primary Key
   */
  public static final Property<String> tag = new Property<String>(JobTag.class, "tag");

  /**
   * Same order as the INSERT column list and the bind indexes.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{personId, spyId, tag};

  public JobTag_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<JobTag> getModelClass() {
    return JobTag.class;
  }

  @Override
  public final JobTag newInstance() {
    return new JobTag();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Accepts the name with or without backticks; an unknown column throws
    // IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`personId`": {
        return personId;
      }
      case "`spyId`": {
        return spyId;
      }
      case "`tag`": {
        return tag;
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
  public final void bindToInsertValues(ContentValues values, JobTag model) {
    values.put("`personId`", model.getPersonId());

    values.put("`spyId`", model.getSpyId());

    values.put("`tag`", model.getTag());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, JobTag model, int start) {
    // With start 0 the values go to indexes 1, 2 and 3; a larger start places them after values
    // bound earlier.
    sqLiteStatement.bindLong(start + 1, model.getPersonId());
    sqLiteStatement.bindLong(start + 2, model.getSpyId());
    sqLiteStatement.bindStringOrNull(start + 3, model.getTag());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, JobTag model) {
    // Indexes 1 to 3 fill SET and 4 to 6 fill WHERE with the same values, so an update rewrites a
    // matching row unchanged; any changed field makes it target a different row.
    sqLiteStatement.bindLong(1, model.getPersonId());
    sqLiteStatement.bindLong(2, model.getSpyId());
    sqLiteStatement.bindStringOrNull(3, model.getTag());
    sqLiteStatement.bindLong(4, model.getPersonId());
    sqLiteStatement.bindLong(5, model.getSpyId());
    sqLiteStatement.bindStringOrNull(6, model.getTag());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, JobTag model) {
    // Binds the whole three-column key in the order personId, spyId, tag used by
    // getDeleteStatementQuery.
    sqLiteStatement.bindLong(1, model.getPersonId());
    sqLiteStatement.bindLong(2, model.getSpyId());
    sqLiteStatement.bindStringOrNull(3, model.getTag());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, JobTag model) {
    // Missing or NULL columns become 0 for the ints and null for tag.
    model.setPersonId(cursor.getIntOrDefault("personId"));
    model.setSpyId(cursor.getIntOrDefault("spyId"));
    model.setTag(cursor.getStringOrDefault("tag"));
  }

  @Override
  public final boolean exists(JobTag model, DatabaseWrapper wrapper) {
    // Looks for a row matching all three key values, so a JobTag that differs only in tag counts
    // as a different row.
    return SQLite.selectCountOf()
    .from(JobTag.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(JobTag model) {
    // ANDs all three key columns, matching the WHERE clauses of the update and delete statements.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(personId.eq(model.getPersonId()));
    clause.and(spyId.eq(model.getSpyId()));
    clause.and(tag.eq(model.getTag()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `job_tags`(`personId`,`spyId`,`tag`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // A row can only duplicate another if personId, spyId and tag are all equal.
    return "CREATE TABLE IF NOT EXISTS `job_tags`(`personId` INTEGER, `spyId` INTEGER, `tag` TEXT, PRIMARY KEY(`personId`, `spyId`, `tag`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `job_tags` WHERE `personId`=? AND `spyId`=? AND `tag`=?";
  }

  @Override
  public final String getTableName() {
    // The table is named job_tags rather than after the class, so raw SQL must use this name.
    return "`job_tags`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `job_tags` SET `personId`=?,`spyId`=?,`tag`=? WHERE `personId`=? AND `spyId`=? AND `tag`=?";
  }
}
