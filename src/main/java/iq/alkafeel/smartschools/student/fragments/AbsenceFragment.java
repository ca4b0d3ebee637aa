/*
 * Shows the current student's absence records from the local database in a list, and on a long
 * press opens a bottom sheet describing the chosen absence. The adapter is built in
 * afterCreateView before the base setup runs. load() fills it with rows whose spyId matches the
 * spy held by the shared view model.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.view.View;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.model.Absence;
import iq.alkafeel.smartschools.student.model.Absence_Table;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.student.utils.adapters.AbsenceListAdapter;

import java.util.ArrayList;
import java.util.List;

public class AbsenceFragment extends ListFragment {

    AbsenceListAdapter adapter;

    public static AbsenceFragment newInstance() {
        return new AbsenceFragment();
    }

    @Override
    protected void afterCreateView(View view) {
        adapter = new AbsenceListAdapter(getContext(), new ArrayList<Absence>());
        setAdapter(adapter);
        super.afterCreateView(view);
    }

    @Override
    protected void load() {
        super.load();

        List<Absence> absences = SQLite.select()
                .from(Absence.class)
                .where(Absence_Table.spyId.eq(baseViewModel.getSpy().getId()))
                .queryList();

        adapter.addAll(absences);
        adapter.setOnItemLongClickListener(new RecyclerArrayAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                Absence absence = adapter.getItem(position);
                String d = "";
                // Equal start and end dates give a single-day label; otherwise the text names both
                // ends of the range, each formatted by Tools.parseDate.
                if (absence.getFromDate() == absence.getToDate())
                    d = "يوم "+ Tools.parseDate(absence.getFromDate());
                else
                    d = "من " + Tools.parseDate(absence.getFromDate()) + " الى " + Tools.parseDate(absence.getToDate());
                getMainCallbacks().showBottomSheet(
                        "الغياب",
                        "غياب \n" +adapter.getItem(position).getDetail() +"\n"+ d
                );
                // Returning true marks the long press as handled.
                return true;
            }
        });
    }

    @Override
    public void reInit() {
        if (getContext() != null)
            if (getMainCallbacks() != null) {
                // The title is set only when the absences menu item exists in the shared view
                // model; the subtitle is hidden either way.
                if (baseViewModel.getSparseMenuItems().get(MenuItem.ABSENCES) != null)
                    mainCallbacks.getAppBarManager().setTitleText(baseViewModel.getSparseMenuItems().get(MenuItem.ABSENCES).getName());
                getMainCallbacks().getAppBarManager().hideSubTitle();
            }

    }
}
