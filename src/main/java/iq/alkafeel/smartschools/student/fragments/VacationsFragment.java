/*
 * Lists the current student's vacations and, on a long press, shows a vacation's details in a
 * bottom sheet. afterCreateView creates the adapter, and load fills it from the local Vacation
 * table, filtered by the id of baseViewModel's getSpy() result. Both baseViewModel and the main
 * callbacks are inherited from ListFragment.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.view.View;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.model.Vacation;
import iq.alkafeel.smartschools.student.model.Vacation_Table;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.student.utils.adapters.VacationsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class VacationsFragment extends ListFragment
{
    private VacationsListAdapter adapter;

    public VacationsFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment VacationsFragment.
     */
    public static VacationsFragment newInstance()
    {
        return new VacationsFragment();
    }

    @Override
    protected void afterCreateView(View view)
    {
        // The adapter is created and registered before the base class's afterCreateView step runs.
        adapter = new VacationsListAdapter(getContext(), new ArrayList<Vacation>());
        setAdapter(adapter);
        super.afterCreateView(view);
    }

    @Override
    protected void load()
    {
        super.load();
        List<Vacation> vacations = SQLite.select().from(Vacation.class).where(Vacation_Table.spyId.eq(baseViewModel.getSpy().getId())).queryList();
        adapter.addAll(vacations);
        adapter.setOnItemLongClickListener(new RecyclerArrayAdapter.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(int position)
            {
                Vacation vacation = adapter.getItem(position);
                // When the two dates compare equal, the vacation gets a single-day label;
                // otherwise a from-to range is built, with each date formatted by Tools.parseDate.
                String dates = vacation.getFromDate() == vacation.getToDate() ?
                        "يوم " + Tools.parseDate(vacation.getFromDate()) :
                        "من " + Tools.parseDate(vacation.getFromDate()) + " الى " + Tools.parseDate(vacation.getToDate());

                // The sheet text is a fixed heading line, then the vacation's detail, then the
                // date line; returning true marks the long press as handled.
                getMainCallbacks().showBottomSheet("الاجازة", "اجازة \n" + adapter.getItem(position).getDetail() +"\n"+ dates);
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void reInit()
    {
        // Runs only while attached. The title comes from the VACATIONS menu entry when one exists,
        // and the subtitle is hidden whenever this guard passes.
        if (getContext() != null && getMainCallbacks() != null)
        {
            if (baseViewModel.getSparseMenuItems().get(MenuItem.VACATIONS) != null)
                mainCallbacks.getAppBarManager().setTitleText(baseViewModel.getSparseMenuItems().get(MenuItem.VACATIONS).getName());
            getMainCallbacks().getAppBarManager().hideSubTitle();
        }
    }
}
