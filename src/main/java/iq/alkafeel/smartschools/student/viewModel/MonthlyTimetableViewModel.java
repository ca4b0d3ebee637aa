/*
 * Loads a class's monthly timetable from the local DBFlow database on a background task and
 * publishes it through LiveData. Call init first: before that, classId is 0 and the query matches
 * rows whose classId is 0. The rows are grouped by type, and each group becomes one TableMonth
 * holding that type's rows in date order. The finished list is set on the main thread for
 * observers of getItems.
 */
package iq.alkafeel.smartschools.student.viewModel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import iq.alkafeel.smartschools.student.fragments.MonthlyTimetableFragment;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem_Table;

import java.util.ArrayList;
import java.util.List;

public class MonthlyTimetableViewModel  extends ViewModel {

    private MutableLiveData<List<MonthlyTimetableFragment.TableMonth>> items = new MutableLiveData<>();
    private int classId;
    private int spyId;

    public MonthlyTimetableViewModel() {

    }

    public void init(int spyId, int classId) {
        this.spyId = spyId;
        this.classId = classId;
    }


    public LiveData<List<MonthlyTimetableFragment.TableMonth>> getItems() {
        return items;
    }


    public void fetchItems() {

        new AsyncTask<Void, Void, List<MonthlyTimetableFragment.TableMonth>>() {
            @Override
            protected List<MonthlyTimetableFragment.TableMonth> doInBackground(Void... voids) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                List<MonthlyTimetableFragment.TableMonth> months = new ArrayList<>();
                // Grouping by type yields one row per distinct type of this class, with only the
                // type column filled; these rows drive the per-type queries below.
                List<MonthlyTableItem> subjects = SQLite.select(MonthlyTableItem_Table.type)
                        .from(MonthlyTableItem.class).where(MonthlyTableItem_Table.classId.eq(classId)).groupBy(MonthlyTableItem_Table.type).queryList();
                for (MonthlyTableItem i : subjects) {
                    // The true flag sorts by date ascending, so each TableMonth lists its days
                    // earliest first.
                    List<MonthlyTableItem> days = SQLite.select().from(MonthlyTableItem.class)
                            .where(MonthlyTableItem_Table.classId.eq(classId)).and(MonthlyTableItem_Table.type.eq(i.getType()))
                            .orderBy(MonthlyTableItem_Table.date, true).queryList();
                    months.add(new MonthlyTimetableFragment.TableMonth(i.getType(), days));
                }
                return months;
            }

            @Override
            protected void onPostExecute(List<MonthlyTimetableFragment.TableMonth> tableMonths) {
                super.onPostExecute(tableMonths);
                // Runs on the main thread, so setValue is allowed here; an empty table gives an
                // empty list, not null.
                items.setValue(tableMonths);
            }
        }.execute();
    }
}
