/*
 * Lists the mark types that have at least one mark for the current spy from BaseViewModel. Rows
 * come from an asynchronous DBFlow join of MarkType with Mark, appended to the adapter when the
 * query returns. A long press builds a summary with one course-and-mark line per mark and shows it
 * in a bottom sheet.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;

import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.model.Mark;
import iq.alkafeel.smartschools.student.model.MarkType;
import iq.alkafeel.smartschools.student.model.MarkType_Table;
import iq.alkafeel.smartschools.student.model.Mark_Table;
import iq.alkafeel.smartschools.student.utils.adapters.MarkTypesListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MarkTypesFragment extends ListFragment {

    private int courseId ;
    private MarkTypesListAdapter adapter;




    public static MarkTypesFragment newInstance() {
        return new MarkTypesFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    @Override
    protected void afterCreateView(View view) {

        // The adapter starts empty and is set before super.afterCreateView triggers load. That way
        // both the async callback and the long-click registration find it in place.
        adapter = new MarkTypesListAdapter(getContext(),new ArrayList<MarkType>(),baseViewModel.getSpy());
        setAdapter(adapter);
        super.afterCreateView(view);
    }

    @Override
    protected void load() {
        super.load();
        // The inner join keeps only types that have marks for this spy, matching both the type id
        // and its month. DISTINCT drops the duplicate rows the join yields when a type has several
        // marks, and the results are sorted by id ascending.
        SQLite.select(MarkType_Table.id.withTable().distinct(),MarkType_Table.title,MarkType_Table.monthId.withTable(),MarkType_Table.month.withTable())
                .from(MarkType.class)
                .innerJoin(Mark.class)
                .on(OperatorGroup.clause(Mark_Table.type_id.eq(MarkType_Table.id.withTable())).and(MarkType_Table.monthId.eq(Mark_Table.type_monthId)))
                .where(MarkType_Table.id.withTable().notEq(15))
                .and(Mark_Table.spyId.eq(baseViewModel.getSpy().getId()))
                .orderBy(MarkType_Table.id.withTable(),true)
                .async()
                .queryListResultCallback(new QueryTransaction.QueryResultListCallback<MarkType>() {
                    @Override
                    public void onListQueryResult(QueryTransaction transaction, @NonNull List<MarkType> tResult) {
                        // Appends rather than replaces, so running load again adds the rows a
                        // second time.
                        adapter.addAll(tResult);
                    }
                }).execute();
        setItemLongClickListener(new RecyclerArrayAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                // The position comes from the adapter, so it indexes the rows appended by the
                // query callback.
                MarkType markType = adapter.getItem(position);
                StringBuilder builder = new StringBuilder(markType.toString());
                // Each mark adds a line in the form "course : mark" under the type's own text, for
                // example "\nMath : 90".
                for (Mark mark : markType.getMarks(baseViewModel.getSpy())) {
                    builder.append("\n");
                    builder.append(mark.getCourse().getName());
                    builder.append(" : ");
                    builder.append(mark.getMark());
                }
                getMainCallbacks().showBottomSheet("درجات "+markType.toString(),builder.toString());
                // Returns false, so the long click is reported as not consumed.
                return false;
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Sets the app bar title to the marks menu item's name when that item exists, and always hides
     * the subtitle.
     */
    @Override
    public void reInit() {
        if (getContext()!=null)
            if (getMainCallbacks()!=null) {
                if (baseViewModel.getSparseMenuItems().get(MenuItem.MARKS) !=null)
                    mainCallbacks.getAppBarManager()
                            .setTitleText(baseViewModel.getSparseMenuItems().get(MenuItem.MARKS).getName());
                getMainCallbacks().getAppBarManager().hideSubTitle();

            }
    }
}
