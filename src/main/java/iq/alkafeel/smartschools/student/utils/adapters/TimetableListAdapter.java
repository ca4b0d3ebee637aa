/*
 * Lists the courses of a timetable, with each TimeTableItem shown as its course name prefixed by a
 * 1-based row number. The number comes from the row's place in the adapter, not from a field on
 * the item.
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
import iq.alkafeel.smartschools.student.model.TimeTableItem;

import java.util.List;

public class TimetableListAdapter extends RecyclerArrayAdapter<TimeTableItem> {
    private LayoutInflater layoutInflater;

    public TimetableListAdapter(Context context, List<TimeTableItem> objects) {
        super(context, objects);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Each timetable row holds only one text view, which carries both the number and the
        // course.
        return new Holder(layoutInflater.inflate(R.layout.st_list_timetable_item, parent, false));
    }


    class Holder extends BaseViewHolder<TimeTableItem> {
        TextView name ;

        public Holder(View itemView) {
            super(itemView);
            name = $(R.id.st_timetable_item_course);
        }

        @Override
        public void setData(TimeTableItem data) {
            super.setData(data);
            // The number is the adapter position plus one. Position 0 with course "Math" shows "1
            // . Math", so numbering follows list order and shifts if items are inserted or
            // removed.
            name.setText((getAdapterPosition()+1)+" . "+data.course);
        }
    }
}
