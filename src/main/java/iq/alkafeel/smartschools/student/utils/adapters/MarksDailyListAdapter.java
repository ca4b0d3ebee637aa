/*
 * Lists marks with one bold line each, joining the course name and the mark with a colon. Each row
 * is filled by the holder's setData.
 */
package iq.alkafeel.smartschools.student.utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.TextViewBold;
import iq.alkafeel.smartschools.student.model.Mark;

import java.util.List;

public class MarksDailyListAdapter extends RecyclerArrayAdapter<Mark> {

    private LayoutInflater layoutInflater;

    public MarksDailyListAdapter(Context context, List<Mark> objects) {
        super(context, objects);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(layoutInflater.inflate(R.layout.st_list_mark_daily_item,parent,false));
    }

    class Holder extends BaseViewHolder<Mark> {
        TextViewBold name;

        public Holder(View itemView) {
            super(itemView);
            // $ is the base holder's lookup of a child view by id.
            name = $(R.id.st_mark_item_name);
        }

        @Override
        public void setData(Mark data) {
            super.setData(data);
            // For example, a mark of 90 in a course named Math shows "Math : 90".
            final String text = data.getCourse().getName() + " : " + data.getMark();
            name.setText(text);
        }
    }
}
