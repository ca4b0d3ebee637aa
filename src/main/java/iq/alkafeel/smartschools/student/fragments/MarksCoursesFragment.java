/*
 * Shows the current student's marks for one course and leaves out marks of type 15. `newInstance`
 * stores the course id in the arguments. `onCreate` reads that id back and loads the matching
 * `Course` row. `afterCreateView` installs an empty adapter, and `load` then appends the queried
 * marks to it. `reInit` sets the app bar title from the MARKS menu entry and the subtitle from the
 * loaded course's name.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.model.Course;
import iq.alkafeel.smartschools.student.model.Course_Table;
import iq.alkafeel.smartschools.student.model.Mark;
import iq.alkafeel.smartschools.student.model.Mark_Table;
import iq.alkafeel.smartschools.student.utils.adapters.MarksListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MarksCoursesFragment extends ListFragment {
    /**
     * Argument key that must match between `newInstance`, which writes the course id, and
     * `onCreate`, which reads it.
     */
    private static final String PARAM_COURSE = "course";
    private int courseId;
    private Course course;


    private MarksListAdapter adapter;

    public MarksCoursesFragment() {
        // Required empty public constructor
    }

    public static MarksCoursesFragment newInstance(int course_id) {
        MarksCoursesFragment fragment = new MarksCoursesFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_COURSE, course_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            courseId = args.getInt(PARAM_COURSE);
            // The course row is fetched once per fragment creation and kept only for the subtitle
            // in `reInit`. `querySingle` yields null when no course has this id.
            course = SQLite
                    .select()
                    .from(Course.class)
                    .where(Course_Table.id.eq(courseId))
                    .querySingle();

        }

    }

    @Override
    protected void afterCreateView(View view) {
        // The adapter starts empty and is installed before `super.afterCreateView`, so it already
        // exists when `load` appends rows to it.
        adapter = new MarksListAdapter(getContext(), new ArrayList<Mark>(),1);
        setAdapter(adapter);
        super.afterCreateView(view);
    }

    @Override
    protected void load() {
        super.load();

        // Filters and sorts on the mark's own type column, so no join with MarkType is needed.
        List<Mark> list = SQLite
                .select()
                .from(Mark.class)
                .where(Mark_Table.spyId.eq(baseViewModel.getSpy().getId()))
                .and(Mark_Table.course_id.eq(courseId))
                .and(Mark_Table.type_id.notEq(15))
                .orderBy(Mark_Table.type_id, true)
                .queryList();

        // `addAll` appends to whatever the adapter already holds. Each call to `load` adds the
        // query result on top of the earlier rows.
        adapter.addAll(list);

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void reInit() {
        if (getContext() == null || getMainCallbacks() == null) return;
        // The title is only changed when the menu has a MARKS entry. Otherwise the app bar keeps
        // its previous title.
        if (baseViewModel.getSparseMenuItems().get(MenuItem.MARKS) != null)
            mainCallbacks.getAppBarManager().setTitleText(baseViewModel.getSparseMenuItems().get(MenuItem.MARKS).getName());

        getMainCallbacks().getAppBarManager().showSubTitle();
        // The subtitle is shown first and then filled with the course name read in `onCreate`.
        // This requires `course` to have been loaded.
        getMainCallbacks().getAppBarManager().setSubTitleText(course.getName());
    }
}
