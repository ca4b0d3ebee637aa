package iq.alkafeel.smartschools.student.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;

import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.model.Course;
import iq.alkafeel.smartschools.student.model.Course_Table;
import iq.alkafeel.smartschools.student.model.Mark;
import iq.alkafeel.smartschools.student.model.Mark_Table;
import iq.alkafeel.smartschools.student.utils.adapters.CoursesListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CoursesFragment extends ListFragment {

    private CoursesListAdapter adapter;

    private int courseId;

    public CoursesFragment() {
        // Required empty public constructor
    }

    public static CoursesFragment newInstance(int courseId) {
        CoursesFragment fragment = new CoursesFragment();
        Bundle args = new Bundle();
        args.putInt("COURSE_ID", courseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            courseId = getArguments().getInt("COURSE_ID");
    }

    @Override
    protected void afterCreateView(View v) {
        adapter = new CoursesListAdapter(getContext(), new ArrayList<Course>(), baseViewModel.getSpy(), courseId);
        setAdapter(adapter);
        getRecyclerView().getRecyclerView().setHasFixedSize(true);
        getRecyclerView().scrollToPosition(adapter.getPosition(new Course(courseId, "", 0)));
        super.afterCreateView(v);
    }

    @Override
    protected void load() {
        super.load();
        SQLite.select(Course_Table.id.withTable().distinct(), Course_Table.name, Course_Table.spyId.withTable()).
                from(Course.class)
                .innerJoin(Mark.class)
                .on(Course_Table.id.withTable().eq(Mark_Table.course_id.withTable()))
                .where(Course_Table.spyId.withTable().eq(baseViewModel.getSpy().getId()))
                .and(Mark_Table.spyId.withTable().eq(baseViewModel.getSpy().getId()))
                .async()
                .queryListResultCallback(new QueryTransaction.QueryResultListCallback<Course>() {
                    @Override
                    public void onListQueryResult(QueryTransaction transaction, @NonNull List<Course> tResult) {
                        adapter.addAll(tResult);
                    }
                }).execute();

        setItemLongClickListener(new RecyclerArrayAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                Course course = adapter.getItem(position);
                StringBuilder sb = new StringBuilder("درجات " + course.getName());
                for (Mark mark : course.getMarks(baseViewModel.getSpy())) {
                    sb.append("\n");
                    sb.append(mark.getType().toString());
                    sb.append(" : ");
                    sb.append(mark.getMark());
                }
                getMainCallbacks().showBottomSheet("درجات " + course.getName(), sb.toString());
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
        if (baseViewModel.getSparseMenuItems().get(MenuItem.MARKS) != null)
            mainCallbacks.getAppBarManager().setTitleText(baseViewModel.getSparseMenuItems().get(MenuItem.MARKS).getName());
        getMainCallbacks().getAppBarManager().hideSubTitle();
    }
}
