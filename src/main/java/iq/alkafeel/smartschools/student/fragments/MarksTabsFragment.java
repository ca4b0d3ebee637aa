/*
 * Hosts the marks screen as three tabs, in this order: daily marks, mark types (exams) and
 * courses. An optional course id and type id arrive through the arguments and are restored in
 * `onCreate`. The course id is handed to the courses tab when `load` builds the tabs. The type id
 * only decides whether the base class's `afterViewCreated` step runs. `reInit` sets the MARKS
 * title and hides the subtitle.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

import iq.alkafeel.smartschools.model.MenuItem;

public class MarksTabsFragment extends FragmentsTabsFragment {
    private int courseId;
    private int type;

    public MarksTabsFragment() {
        // Required empty public constructor
    }

    public static MarksTabsFragment newInstance() {
        return new MarksTabsFragment();
    }

    /**
     * Both values go into the arguments so they survive fragment recreation. `onCreate` reads them
     * back with the same `"COURSE_ID"` and `"TYPE_ID"` keys.
     */
    public static MarksTabsFragment newInstance(int courseId, int type) {
        MarksTabsFragment fragment = new MarksTabsFragment();
        Bundle args = new Bundle();
        args.putInt("COURSE_ID", courseId);
        args.putInt("TYPE_ID", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            courseId = args.getInt("COURSE_ID");
            type = args.getInt("TYPE_ID");
        }
    }

    /**
     * With type 15, the base class's `afterViewCreated` is skipped entirely. With the no-argument
     * `newInstance`, type stays 0, so the base step runs.
     */
    @Override
    protected void afterViewCreated() {
        // 15 is the daily mark type
        if (type != 15)
            super.afterViewCreated();

    }

    @Override
    protected void load() {
        // Tabs are added in the order shown, which fixes their positions in the pager adapter.
        getTabLayout().offsetLeftAndRight(2);

        adapter.add("اليومية", MarksDailyFragment.newInstance());
        adapter.add("الامتحانات", MarkTypesFragment.newInstance());
        // Only the courses tab receives `courseId`. It is 0 when the fragment came from the
        // no-argument `newInstance`.
        adapter.add("المواد", CoursesFragment.newInstance(courseId));

    }

    @Override
    public void reInit() {
        if (getContext() == null || getMainCallbacks() == null) return;
        if (baseViewModel.getSparseMenuItems().get(MenuItem.MARKS) != null)
            mainCallbacks.getAppBarManager().setTitleText(baseViewModel.getSparseMenuItems().get(MenuItem.MARKS).getName());
        getMainCallbacks().getAppBarManager().hideSubTitle();
    }
}
