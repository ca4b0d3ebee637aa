/*
 * Shows absence records as list rows through an EasyRecyclerView array adapter: OnCreateViewHolder
 * inflates one row layout and Holder.setData fills it with the absence detail and a date label
 * formatted by Tools.parseDateAbsence.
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
import iq.alkafeel.smartschools.student.model.Absence;
import iq.alkafeel.smartschools.student.utils.Tools;

import java.util.List;

public class AbsenceListAdapter extends RecyclerArrayAdapter<Absence> {
    private LayoutInflater layoutInflater;

    /**
     * The inflater is taken once from the given context and reused for every row the list creates.
     */
    public AbsenceListAdapter(Context context, List<Absence> objects) {
        super(context, objects);
        layoutInflater=LayoutInflater.from(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

        return new Holder(layoutInflater.inflate(R.layout.st_list_absence_item,parent,false));
    }

    class Holder extends BaseViewHolder<Absence>{
        TextView date,detail;


        public Holder(View itemView) {
            super(itemView);
            detail=$(R.id.st_absence_item_detail);
            date=$(R.id.st_absence_item_date);
        }

        @Override
        public void setData(Absence data) {
            super.setData(data);
            detail.setText(data.getDetail());

            String dateStr;
            // When the from and to values are equal under ==, one formatted date is shown after
            // the Arabic word for day. Otherwise both ends are formatted and joined with " - ",
            // giving a from–to range.
            if (data.getFromDate()==data.getToDate()){
                dateStr="يوم "+Tools.parseDateAbsence(data.getFromDate());
            }else {
                dateStr=Tools.parseDateAbsence(data.getFromDate())+" - "+Tools.parseDateAbsence(data.getToDate());
            }
            date.setText(dateStr);
        }
    }
}
