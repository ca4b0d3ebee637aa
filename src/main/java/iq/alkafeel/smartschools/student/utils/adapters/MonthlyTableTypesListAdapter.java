/*
 * Shows monthly timetable entries grouped by type as an expandable two-level list. Each outer row
 * shows one TableMonth's type and holds a nested RecyclerView whose MonthlyTableItem rows are
 * loaded from the local database with DBFlow and filtered by the spy's id and that type. The
 * loaded list is stored back on the TableMonth, so only the first bind of a group runs the query.
 * Tapping a row hides or shows its nested list. One divider decoration instance is shared by every
 * nested list.
 */
package iq.alkafeel.smartschools.student.utils.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.utils.LinearLayoutManager;
import iq.alkafeel.smartschools.customs.views.TextViewBold;
import iq.alkafeel.smartschools.model.Spy;
import iq.alkafeel.smartschools.student.fragments.MonthlyTimetableFragment;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem_Table;

import java.util.List;

public class MonthlyTableTypesListAdapter extends RecyclerArrayAdapter<MonthlyTimetableFragment.TableMonth> {
    private LayoutInflater layoutInflater;
    /**
     * A single divider instance serves every nested list. Its drawable is set once in the
     * constructor.
     */
    private final DividerItemDecoration dividerItemDecoration;
    /**
     * Its id is the first filter of both item queries below, so each group lists only this spy's
     * entries.
     */
    private Spy spy;

    public MonthlyTableTypesListAdapter(Context context, List<MonthlyTimetableFragment.TableMonth> objects, Spy spy) {
        super(context, objects);
        layoutInflater = LayoutInflater.from(context);
        this.spy = spy;

        dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // pull the right edge in by 16dp
                outRect.right -= (16 * getContext().getResources().getDisplayMetrics().density);
                super.getItemOffsets(outRect, view, parent, state);
            }
        };
        dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.st_secondary_list_divider));

    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // The outer rows reuse the course-item layout. Its nested list view serves as the
        // container for the month's entries.
        return new Holder(layoutInflater.inflate(R.layout.st_list_course_item, parent, false));
    }


    class Holder extends BaseViewHolder<MonthlyTimetableFragment.TableMonth> {
        TextViewBold name;
        RecyclerView list;
        ViewGroup root;

        public Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.st_course_item_name);
            root = itemView.findViewById(R.id.st_course_item_root);
            list = itemView.findViewById(R.id.st_course_item_mark);
        }

        @Override
        public void setData(final MonthlyTimetableFragment.TableMonth data) {

            name.setText(data.getType());

            list.setLayoutManager(new LinearLayoutManager(getContext()));

            // setData runs again whenever a holder is recycled. Adding the decoration only while
            // the list has none stops dividers from stacking up on each rebind.
            if (list.getItemDecorationCount() == 0)
                list.addItemDecoration(dividerItemDecoration);

            // The query result is cached on the TableMonth. Later binds of the same group,
            // including after scrolling away and back, reuse the stored list and skip the
            // database.
            if (data.getItems() == null)
                data.setItems(SQLite.select()
                        .from(MonthlyTableItem.class)
                        .where(MonthlyTableItem_Table.spyId.eq(spy.getId()))
                        .and(MonthlyTableItem_Table.type.eq(data.getType()))
                        .queryList());

            list.setAdapter(new MonthlyTimeTableListAdapter(getContext(), data.getItems()));
            // Every bind shows the nested list again. A group that was collapsed comes back
            // expanded once its row is rebound.
            list.setVisibility(View.VISIBLE);

            // The listener is replaced on each bind, so it always works on this row's current data
            // and nested list.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (list.getVisibility() == View.GONE) {
                        list.setVisibility(View.VISIBLE);
                        if (data.getItems() == null) {
                            List<MonthlyTableItem> items = SQLite.select()
                                    .from(MonthlyTableItem.class)
                                    .where(MonthlyTableItem_Table.spyId.eq(spy.getId()))
                                    .and(MonthlyTableItem_Table.type.eq(data.getType()))
                                    .queryList();
                            data.setItems(items);
                        }
                        // Each expand attaches a fresh nested adapter over the cached items.
                        list.setAdapter(new MonthlyTimeTableListAdapter(getContext(), data.getItems()));
                    } else
                        list.setVisibility(View.GONE);
                }
            });

        }
    }
}
