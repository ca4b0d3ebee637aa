/*
 * Lists marks with one line each, in one of two modes fixed when the adapter is built. Mode 1 puts
 * the mark's type before the mark, and any other value puts the course name there instead.
 * MarkTypesListAdapter builds it in mode 2 for the marks within a category.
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
import iq.alkafeel.smartschools.student.model.Mark;

import java.util.List;

public class MarksListAdapter extends RecyclerArrayAdapter<Mark> {

    // 1: show the mark type, otherwise the course name
    private int type = 1;

    private LayoutInflater layoutInflater;

    public MarksListAdapter(Context context, List<Mark> objects, int type) {
        super(context, objects);
        layoutInflater = LayoutInflater.from(context);
        this.type = type;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(layoutInflater.inflate(R.layout.st_list_mark_item,parent,false));
    }

    class Holder extends BaseViewHolder<Mark> {
        TextView name;

        public Holder(View itemView) {
            super(itemView);
            name = $(R.id.st_mark_item_name);
        }

        @Override
        public void setData(Mark data) {
            super.setData(data);
            // For example, a mark of 90 whose type prints as Exam, in a course named Math, shows
            // "Exam : 90" in mode 1 and "Math : 90" in mode 2.
            final String text = type==1? data.getType().toString()+" : "+data.getMark()  :  data.getCourse().getName() + " : " + data.getMark();
            name.setText(text);
        }
    }
}
