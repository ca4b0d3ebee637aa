/*
 * DBFlow query-model adapter that maps a result row onto MonthlyTimetableFragment.TableMonth:
 * newInstance builds an empty model and loadFromCursor copies the single "type" column into it.
 */
package iq.alkafeel.smartschools.student.fragments;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.QueryModelAdapter;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class TableMonth_QueryTable extends QueryModelAdapter<MonthlyTimetableFragment.TableMonth> {
  /**
   * Column reference for building queries over this model; its name must match the column read in
   * loadFromCursor.
   */
  public static final Property<String> type = new Property<String>(MonthlyTimetableFragment.TableMonth.class, "type");

  public TableMonth_QueryTable(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<MonthlyTimetableFragment.TableMonth> getModelClass() {
    return MonthlyTimetableFragment.TableMonth.class;
  }

  @Override
  public final MonthlyTimetableFragment.TableMonth newInstance() {
    return new MonthlyTimetableFragment.TableMonth();
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, MonthlyTimetableFragment.TableMonth model) {
    // Reads the column through the cursor's default-returning getter, so a null value gives the
    // default.
    model.type = cursor.getStringOrDefault("type");
  }
}
