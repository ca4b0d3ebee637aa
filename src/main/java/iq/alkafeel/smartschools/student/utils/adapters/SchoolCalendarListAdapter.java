/*
 * Lists school calendar events, with one row per SchoolCalendarItem showing the occasion text and
 * its date formatted with the day name. The holder reads the item's public fields directly and
 * sets text only, so rebinding a recycled row replaces both values.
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
import iq.alkafeel.smartschools.student.model.SchoolCalendarItem;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.List;

public class SchoolCalendarListAdapter  extends RecyclerArrayAdapter<SchoolCalendarItem> {
    private LayoutInflater layoutInflater;

    public SchoolCalendarListAdapter(Context context, List<SchoolCalendarItem> objects) {
        super(context, objects);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Calendar rows use their own layout, whose ids match the two lookups in the holder.
        return new Holder(layoutInflater.inflate(R.layout.st_list_calendar_item, parent, false));
    }


    class Holder extends BaseViewHolder<SchoolCalendarItem> {
        TextView occasion ;
        TextView date ;

        public Holder(View itemView) {
            super(itemView);
            occasion = $(R.id.st_calendar_item_occasion);
            date = $(R.id.st_calendar_item_date);
        }

        @Override
        public void setData(SchoolCalendarItem data) {
            super.setData(data);
            // The occasion is read from the item's public field, not through a getter.
            occasion.setText(data.occasion);

            // The same day-name formatter as the monthly timetable rows is used, so dates look the
            // same in both lists.
            date.setText(Tools.parseDateWithDayName(data.date));

        }
    }
}
