/*
 * Shows every school calendar entry stored locally, with a floating button that shares the whole
 * list as text. `afterCreateView` installs an empty adapter, wires the share button, and hides or
 * shows the button with scroll direction before calling the base setup. `load` then reads all
 * `SchoolCalendarItem` rows and appends them. `reInit` sets the CALENDAR title and hides the
 * subtitle.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.model.SchoolCalendarItem;
import iq.alkafeel.smartschools.student.utils.adapters.SchoolCalendarListAdapter;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class SchoolCalendarFragment extends ListFragment {
    private SchoolCalendarListAdapter adapter;

    public SchoolCalendarFragment() {
        // Required empty public constructor
    }

    public static SchoolCalendarFragment newInstance() {
        return new SchoolCalendarFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen in `onCreate` so the inflated view contains the share button looked
        // up in `afterCreateView`.
        layout = R.layout.st_fragment_school_calendar;
    }

    @Override
    protected void afterCreateView(View view) {
        adapter = new SchoolCalendarListAdapter(getContext(), new ArrayList<SchoolCalendarItem>());
        setAdapter(adapter);
        final FloatingActionButton action = view.findViewById(R.id.st_calendar_share_action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment has lost its context. In that case
                // nothing is shared.
                if (getContext() == null || isDetached()) return;
                // The shared text opens with the Arabic heading "school calendar". Each entry then
                // adds a line with its occasion, a space and its date with the day name, so three
                // entries give four lines.
                StringBuilder sb = new StringBuilder("التقويم المدرسي");

                for (SchoolCalendarItem i : adapter.getAllData()) {
                    String text = i.occasion + " " + Tools.parseDateWithDayName(i.date);
                    sb.append("\n");
                    sb.append(text);
                }
                // The fully qualified name is needed because a different `Tools` class is imported
                // for date parsing.
                iq.alkafeel.smartschools.customs.utils.Tools.share(getContext(), sb.toString());
            }
        });

        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling down (positive `dy`) hides a visible button, and scrolling up shows a
                // hidden one. Zero `dy` leaves it unchanged, and the visibility checks avoid
                // repeating an animation that is already in that state.
                if (dy > 0 && action.getVisibility() == View.VISIBLE)
                    action.hide();
                else if (dy < 0 && action.getVisibility() != View.VISIBLE)
                    action.show();
            }
        });
        super.afterCreateView(view);
    }


    @Override
    protected void load() {

        super.load();
        // No filter or ordering is applied. Every calendar row in the table is shown in the order
        // the database returns, whoever the current spy is.
        List<SchoolCalendarItem> items = SQLite.select().from(SchoolCalendarItem.class).queryList();
        // `addAll` appends, so calling `load` again adds the rows a second time.
        // `notifyDataSetChanged` then redraws the whole list.
        adapter.addAll(items);
        getAdapter().notifyDataSetChanged();

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void reInit() {
        if (getContext() == null || getMainCallbacks() == null) return;
        // The title is only replaced when the menu contains a CALENDAR entry.
        if (baseViewModel.getSparseMenuItems().get(MenuItem.CALENDAR) != null)
            mainCallbacks.getAppBarManager().setTitleText(baseViewModel.getSparseMenuItems().get(MenuItem.CALENDAR).getName());
        getMainCallbacks().getAppBarManager().hideSubTitle();
    }


}
