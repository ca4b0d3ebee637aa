/*
 * Shows a student's weekly timetable, with one tab for each day that has lessons, the chosen day's
 * lessons listed below, and a button that shares them as text. setupTabs reads the distinct days
 * from the local DBFlow table, fills the days map from day number to ascending position, and adds
 * the tabs. onCreateView then fills the list for day 1 and posts a selection of the tab that
 * todayIndex picks; the tab listener reloads the list for that tab's day. Every query is filtered
 * by the id of the activity-scoped BaseViewModel's getSpy() result.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.BaseViewModel;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.TextView;
import iq.alkafeel.smartschools.customs.views.TextViewBold;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.interfaces.FragmentsInterface;
import iq.alkafeel.smartschools.student.interfaces.MainCallbacks;
import iq.alkafeel.smartschools.student.model.TimeTableItem;
import iq.alkafeel.smartschools.student.model.TimeTableItem_Table;
import iq.alkafeel.smartschools.customs.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TimeTableFragment extends Fragment implements FragmentsInterface
{
    private MainCallbacks mainCallbacks;
    private BaseViewModel baseViewModel;
    /**
     * Indexed by day number minus one, so day 1 is Sunday and day 7 is Saturday, the same
     * numbering as Calendar.DAY_OF_WEEK that todayIndex relies on.
     */
    private String[] dayNames = new String[]{"الاحد", "الاثنين", "الثلاثاء", "الاربعاء", "الخميس", "الجمعة", "السبت"};
    /**
     * Maps a stored day number to its position in the ascending day list built by setupTabs;
     * todayIndex turns that position into a tab index.
     */
    private SparseIntArray days;
    private CoursesAdapter adapter;
    private TabLayout tabLayout;
    private EasyRecyclerView list;
    /**
     * Screen density, used to scale the measuring paint's text size of 14 into pixels.
     */
    private float densityMultiplier;

    public TimeTableFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TimeTableFragment.
     */
    public static TimeTableFragment newInstance()
    {
        TimeTableFragment fragment = new TimeTableFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this fragment shares the same BaseViewModel, and the same
        // getSpy() result, with the activity's other fragments.
        baseViewModel = ViewModelProviders.of(getActivity()).get(BaseViewModel.class);
        getArguments();
        // onCreate runs after onAttach, so the context is available here for reading the density.
        densityMultiplier = getContext().getResources().getDisplayMetrics().density;
        days = new SparseIntArray();
    }

    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.st_fragment_timetable, container, false);
        FloatingActionButton share_action = view.findViewById(R.id.st_timetable_share_action);
        tabLayout = view.findViewById(R.id.st_timetable_tablayout);
        list = view.findViewById(R.id.st_timetable_list);

        list.setLayoutManager(new LinearLayoutManager(getContext()));

        // Tabs are built before the selection listener is registered, so adding them does not
        // start a database reload.
        setupTabs(tabLayout);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // The list is cleared first, so a tab without a day tag leaves it empty, and the
                // share button is shown only when a tagged tab loads its lessons.
                adapter.clear();
                if (tab.getTag() != null)
                {
                    // The tag holds the day number set in setupTabs, not the tab's position.
                    int day = (int) tab.getTag();
                    List<TimeTableItem> res = SQLite.select().from(TimeTableItem.class).where(TimeTableItem_Table.day.eq(day)).and(TimeTableItem_Table.spyId.eq(baseViewModel.getSpy().getId())).queryList();
                    adapter.addAll(res);
                    adapter.notifyDataSetChanged();
                    share_action.show();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

        // Created before the posted runnable below selects a tab, so onTabSelected finds the
        // adapter in place by then.
        adapter = new CoursesAdapter(getContext(), new ArrayList<>());
        list.setAdapter(adapter);

        // Fills the list with day 1's lessons at once; the posted selection replaces them when it
        // triggers onTabSelected.
        List<TimeTableItem> r = SQLite.select().from(TimeTableItem.class).where(TimeTableItem_Table.day.eq(1)).and(TimeTableItem_Table.spyId.eq(baseViewModel.getSpy().getId())).queryList();
        adapter.clear();
        adapter.addAll(r);
        adapter.notifyDataSetChanged();

        if (tabLayout.getTabCount() > 0)
        {
            // Example: with days 1, 2 and 5 stored and tomorrow resolving to day 5, finalDay is 2
            // and the selected tab is 3 - 2 - 1 = 0, which is the day 5 tab, inserted last at
            // index 0.
            final int finalDay = todayIndex();
            // Posted to the main thread's queue, so the selection runs after onCreateView returns;
            // the mainCallbacks check skips it if the fragment has been detached by then.
            new android.os.Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Tabs are added in reverse order, so the index is counted from the end
                    if (tabLayout != null)
                        if (mainCallbacks != null)
                            if (tabLayout.getTabAt(tabLayout.getTabCount() - finalDay - 1) != null)
                                tabLayout.getTabAt(tabLayout.getTabCount() - finalDay - 1).select();
                }
            });
        }

        share_action.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (getContext() != null)
                    if (!isDetached())
                    {
                        // The selected position refers to a tab only when tabs exist, hence the
                        // count check.
                        if (tabLayout.getTabCount() != 0)
                        {
                            // The text starts with the class title and the selected tab's day
                            // name, followed by one line per course now in the adapter, in list
                            // order.
                            String share = new StringBuilder(
                                    baseViewModel.getSpy().getStClass().getTitle() + "\n" +
                                            "جدول يوم " + tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText()
                            ).toString();
                            for (TimeTableItem t : adapter.getAllData())
                                share += "\n" + t.course;
                            Tools.share(getContext(), share);
                        }
                    }
            }
        });

        list.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled (RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Hides the share button while scrolling down and shows it again when scrolling
                // up; a dy of zero changes nothing.
                if (dy > 0)
                {
                    // Scroll Down
                    if (share_action.getVisibility() == View.VISIBLE)
                    {
                        share_action.hide();
                    }
                }
                else if (dy < 0)
                {
                    // Scroll Up
                    if (share_action.getVisibility() != View.VISIBLE)
                    {
                        share_action.show();
                    }
                }
            }
        });

        return view;
    }

    private void setupTabs(TabLayout tabLayout)
    {
        if (getContext() != null && !isDetached())
        {
            // One row per distinct day of this student, in ascending day order. That order fixes
            // the values stored in days.
            List<TimeTableItem> t = SQLite.select().distinct().from(TimeTableItem.class).where(TimeTableItem_Table.spyId.eq(baseViewModel.getSpy().getId())).groupBy(TimeTableItem_Table.day).orderBy(TimeTableItem_Table.day, true).queryList();

            // Measures each day name with the tab font and size to decide whether all the tabs fit
            // across the screen.
            Paint textPaint = new Paint();
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/NotoKufiArabic-Bold.ttf"));
            textPaint.setTextSize(14 * densityMultiplier);

            // Full screen width in pixels, not the width of the tab bar.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            int padding = 21*2;

            float accWidth = 0;

            for (int i = 0; i<t.size(); i++)
            {
                // Position i follows the query's ascending day order, so the smallest stored day
                // maps to 0.
                days.put(t.get(i).day, i);
                // Day numbers must lie in 1..7; any other value throws
                // ArrayIndexOutOfBoundsException here.
                String day = dayNames[t.get(i).day-1];
                TabLayout.Tab tab = tabLayout.newTab();

                TextViewBold textView = new TextViewBold(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                textView.setText(day);
                textView.setLines(1);
                textView.setGravity(Gravity.CENTER);

                tab.setCustomView(textView);
                // Each tab is inserted at index 0, so the last day added ends up first and the
                // tabs appear in the reverse of day order.
                tabLayout.addTab(tab, 0);

                float wordWidth = textPaint.measureText(day);
                // The tag carries the day number that onTabSelected queries by.
                tab.setTag(t.get(i).day);
                tab.setText(day);

                // The paint's text size is already scaled by density, so the measured width is in
                // pixels: a 100 px word adds 100 + 42 = 142 to the running width.
                accWidth += wordWidth + padding;
            }
            // When the summed widths reach the screen width, the tabs scroll instead of being
            // squeezed; otherwise the layout's own mode is kept.
            if (accWidth >= width)
            {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        }
    }

    /**
     * Returns the days position of the next stored day after today, wrapping from Saturday to
     * Sunday. Example: on Tuesday (3), with days holding 1→0, 2→1 and 5→2, the search tries 4 and
     * stops at 5, then returns 2 % 3 = 2.
     */
    private int todayIndex()
    {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Treat Saturday as 0
        int today = (calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY)?0:calendar.get(Calendar.DAY_OF_WEEK);
        int day = today;
        // The search starts from tomorrow, not today; on Saturday it therefore starts at Sunday
        // (1).
        day++;

        // The loop covers all seven day numbers before it could come back to today, and the caller
        // runs this only when tabs exist, so it stops on a stored day.
        while (days.indexOfKey(day) < 0 && day != today)
        {
            // check if target day index key not exists then goto next day
            if (day == Calendar.SATURDAY)
            {
                day = Calendar.SUNDAY;
            } else
                day++;
        }
        // return target index wrapped to range of few days that target day created from it
        return days.get(day) % days.size();
    }

    @Override
    public void reInit()
    {
        if (getContext() != null && mainCallbacks != null)
        {
            // Uses the TIMETABLE menu item's name as the title when the view model has that entry;
            // otherwise the title stays unchanged.
            if (baseViewModel.getSparseMenuItems().get(MenuItem.TIMETABLE) != null)
                mainCallbacks.getAppBarManager().setTitleText(baseViewModel.getSparseMenuItems().get(MenuItem.TIMETABLE).getName());
            mainCallbacks.getAppBarManager().hideSubTitle();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainCallbacks)
        {
            mainCallbacks = (MainCallbacks) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement MainCallbacks");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; both the posted tab selection and reInit check it before they act.
        mainCallbacks = null;
    }

    private static class CoursesAdapter extends RecyclerArrayAdapter<TimeTableItem>
    {
        /**
         * List adapter whose rows each show a running number and a course name.
         */
        CoursesAdapter(Context context, List<TimeTableItem> objects)
        {
            super(context, objects);
        }

        @Override
        public int getCount()
        {
            return super.getCount();
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new Holder(parent);
        }

        static class Holder extends BaseViewHolder<TimeTableItem>
        {
            TextView textView;
            TextViewBold textViewBold;

            Holder(ViewGroup parent)
            {
                super(parent, R.layout.st_list_timetable_item);
                textView = $(R.id.st_timetable_item_course);
                textViewBold = $(R.id.st_timetable_item_number);
            }

            @Override
            public void setData(TimeTableItem data)
            {
                super.setData(data);
                // The row number is the data position counted from one, so the first lesson shows
                // 1.
                String t = String.valueOf(getDataPosition()+1);
                textViewBold.setText(t);
                textView.setText(data.course);
            }
        }
    }
}
