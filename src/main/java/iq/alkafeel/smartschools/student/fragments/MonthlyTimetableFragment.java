/*
 * Shows the current student's monthly timetables as a list of `TableMonth` groups, each a type
 * name with its dated course items. `afterCreateView` installs an empty adapter and progress bar.
 * `onActivityCreated` then sets up a `MonthlyTimetableViewModel` with the student and class ids,
 * observes its `LiveData` and asks it to fetch. Each emission hides the progress bar and appends
 * to the adapter. `load` adds a long-press handler that turns a group into text for a bottom
 * sheet.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ProgressBar;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.student.utils.adapters.MonthlyTableTypesListAdapter;
import iq.alkafeel.smartschools.student.viewModel.MonthlyTimetableViewModel;

import java.util.ArrayList;
import java.util.List;

public class MonthlyTimetableFragment extends ListFragment {
    private MonthlyTableTypesListAdapter adapter;
    private ProgressBar progressBar;
    private MonthlyTimetableViewModel viewModel;
    private AppCompatSpinner spinner;

    public MonthlyTimetableFragment() {
        // Required empty public constructor
    }

    public static MonthlyTimetableFragment newInstance() {
        return new MonthlyTimetableFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom layout is set in `onCreate`, before the view is built, so the base class
        // inflates the layout that contains the progress bar.
        layout = R.layout.st_fragment_monthly_timetable;

    }

    @Override
    protected void afterCreateView(View view) {
        if (getContext() == null) return;
        progressBar = view.findViewById(R.id.st_monthly_table_progress);
        // The adapter starts empty and also receives the spy. It must exist before `load` attaches
        // the long-click listener and before the observer appends data.
        adapter = new MonthlyTableTypesListAdapter(getContext(), new ArrayList<TableMonth>(), baseViewModel.getSpy());
        setAdapter(adapter);
        super.afterCreateView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(MonthlyTimetableViewModel.class);
        viewModel.init(baseViewModel.getSpy().getId(), baseViewModel.getSpy().getStClass().getId());
        // Removing earlier observers before observing again keeps a second `onActivityCreated`
        // from registering a duplicate. A duplicate would append every emission to the adapter
        // twice.
        viewModel.getItems().removeObservers(this);
        viewModel.getItems().observe(this, new Observer<List<TableMonth>>() {
            @Override
            public void onChanged(@Nullable List<TableMonth> timetableItems) {
                // Every emission hides the progress bar and appends to the adapter without
                // clearing it. Rows from earlier emissions stay in the list.
                progressBar.setVisibility(View.GONE);
                adapter.addAll(timetableItems);
            }
        });
        viewModel.fetchItems();
    }

    @Override
    protected void load() {
        super.load();
        if (getContext() == null) return;
        // The long-press text starts with the group's type. Each item then adds a new line with
        // its parsed date, its course and a trailing space. For a group with two items this gives
        // three lines.
        adapter.setOnItemLongClickListener(new RecyclerArrayAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                TableMonth t = adapter.getItem(position);
                StringBuilder sb = new StringBuilder(t.getType());

                for (MonthlyTableItem m : t.getItems()) {
                    sb.append("\n");
                    sb.append(Tools.parseDate(m.date));
                    sb.append(m.course);
                    sb.append(" ");
                }

                // The sheet title is the Arabic word for "table" followed by the type. The body is
                // the text built above.
                getMainCallbacks().showBottomSheet("جدول " + t.getType(), sb.toString());
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void reInit() {
        if (getContext() == null || getMainCallbacks() == null) return;
        if (baseViewModel.getSparseMenuItems().get(MenuItem.MONTHLY_TIMETABLE) != null)
            mainCallbacks.getAppBarManager().setTitleText(baseViewModel.getSparseMenuItems().get(MenuItem.MONTHLY_TIMETABLE).getName());
        getMainCallbacks().getAppBarManager().hideSubTitle();
    }


    /**
     * Plain holder pairing a timetable type name with its items. The no-argument constructor
     * leaves both fields null, so callers using it must set the items before display.
     */
    public static class TableMonth {
        String type;
        List<MonthlyTableItem> items;

        public TableMonth(String type, List<MonthlyTableItem> items) {
            this.type = type;
            this.items = items;
        }

        public TableMonth() {
        }

        public List<MonthlyTableItem> getItems() {
            return items;
        }

        public void setItems(List<MonthlyTableItem> items) {
            this.items = items;
        }

        public String getType() {
            return type;
        }
    }

}
