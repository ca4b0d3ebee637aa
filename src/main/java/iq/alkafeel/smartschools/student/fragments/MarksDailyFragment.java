/*
 * Lists the current student's marks of type 15, newest first, grouped under sticky date headers.
 * `load` runs a lazy DBFlow query, wraps it in a `MarksDailyListAdapter` and attaches a
 * `StickyHeaderDecoration`. That decoration asks the inner `DateStickyHeader` for a header id per
 * position, and the header reads marks back through the same adapter field. Header grouping
 * therefore depends on the query's date ordering, since only neighbouring rows are compared.
 * Timestamps are treated as seconds and converted to milliseconds before calendar math.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.decoration.StickyHeaderDecoration;
import com.raizlabs.android.dbflow.list.FlowQueryList;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.TextView;
import iq.alkafeel.smartschools.student.model.Mark;
import iq.alkafeel.smartschools.student.model.Mark_Table;
import iq.alkafeel.smartschools.student.utils.adapters.MarksDailyListAdapter;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.Calendar;
import java.util.Locale;

public class MarksDailyFragment extends ListFragment {
    private MarksDailyListAdapter adapter;


    public MarksDailyFragment() {
        // Required empty public constructor
    }

    public static MarksDailyFragment newInstance() {
        return new MarksDailyFragment();
    }

    @Override
    protected void afterCreateView(View view) {
        super.afterCreateView(view);
    }

    @Override
    protected void load() {
        super.load();
        // `flowQueryList` is backed by a database cursor rather than a copied list. Ordering by
        // date with `false` sorts descending, so the most recent mark comes first.
        FlowQueryList<Mark> marks = SQLite
                .select()
                .from(Mark.class)
                .where(Mark_Table.spyId.eq(baseViewModel.getSpy().getId()))
                .and(Mark_Table.type_id.eq(15))
                .orderBy(Mark_Table.date, false)
                .flowQueryList();

        // The adapter is created here rather than in `afterCreateView`, so it only exists once
        // `load` has run. The header class relies on that field.
        adapter = new MarksDailyListAdapter(getContext(), marks);
        setAdapter(adapter);
        // The decoration is added after the adapter is set because it reads items through
        // `adapter` when laying out headers.
        StickyHeaderDecoration decor = new StickyHeaderDecoration(new DateStickyHeader(getContext()));
        getRecyclerView().addItemDecoration(decor);

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void reInit() {
    }


    /**
     * Supplies the decoration with header ids, header views and header text, all derived from the
     * marks held by `adapter`.
     */
    class DateStickyHeader implements StickyHeaderDecoration.IStickyHeaderAdapter<DateStickyHeader.HeaderHolder> {

        private LayoutInflater mInflater;

        DateStickyHeader(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * A new header starts wherever a mark's day of year differs from the previous row. Such a
         * row uses its own position as id, and rows on the same day return -1, which the
         * decoration treats as having no header. Position 0 always opens a group with id 0. For
         * days 120, 120, 119, 119 the ids are 0, -1, 2, -1, giving two headers.
         */
        @Override
        public long getHeaderId(int position) {
            if (position == 0)
                return 0;

            Mark mark = adapter.getItem(position);
            Mark markBefore = adapter.getItem(position - 1);
            int day = getDayOfYear(mark.getDate());
            int dayBefore = getDayOfYear(markBefore.getDate());

            return day == dayBefore ? -1 : position;
        }

        @Override
        public DateStickyHeader.HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = mInflater.inflate(R.layout.st_list_messages_header_item, parent, false);
            return new DateStickyHeader.HeaderHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(DateStickyHeader.HeaderHolder viewholder, int position) {
            Mark mark = adapter.getItem(position);
            viewholder.header.setText(Tools.parseDateWithDayName(mark.getDate()));
        }


        /**
         * Takes a timestamp in seconds and multiplies it by 1000 for `Calendar`. It returns the
         * day of year in the device's default time zone, so two marks compare equal when they fall
         * on the same local day number.
         */
        public int getDayOfYear(long s) {
            Calendar c = Calendar.getInstance(new Locale("Ar"));
            c.setTimeInMillis(s * 1000);
            return c.get(Calendar.DAY_OF_YEAR);
        }


        class HeaderHolder extends RecyclerView.ViewHolder {

            TextView header;


            HeaderHolder(View view) {
                super(view);
                header = view.findViewById(R.id.st_message_header_item_text);
            }
        }
    }
}
