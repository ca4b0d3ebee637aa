/*
 * Renders the rows of the nested list used inside each monthly timetable group. Each
 * MonthlyTableItem shows its course name and a date formatted with its day name by Tools.
 */
package iq.alkafeel.smartschools.student.utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.TextView;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.List;

public class MonthlyTimeTableListAdapter  extends RecyclerArrayAdapter<MonthlyTableItem> {
    private LayoutInflater layoutInflater;

    public MonthlyTimeTableListAdapter(Context context, List<MonthlyTableItem> objects) {
        super(context, objects);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it gives the row the parent's layout
        // params. The RecyclerView adds the row itself.
        return new Holder(layoutInflater.inflate(R.layout.st_list_monthly_table_item, parent, false));
    }


    class Holder extends BaseViewHolder<MonthlyTableItem> {
        TextView course ;
        TextView date ;

        public Holder(View itemView) {
            super(itemView);
            // The child views are looked up once per holder, so each rebind only sets text.
            course = $(R.id.st_monthly_table_item_course);
            date = $(R.id.st_monthly_table_item_date);
        }

        @Override
        public void setData(MonthlyTableItem data) {
            super.setData(data);
            course.setText(data.course);

            // The raw date field is passed straight to the formatter, which also adds the day
            // name.
            date.setText(Tools.parseDateWithDayName(data.date));

        }
    }
}
