/*
 * Lists vacations using the absence row layout. Each row shows the vacation's detail text and a
 * date label. A vacation whose start and end compare equal gets a fixed prefix and a single date.
 * Any other vacation shows a "from - to" range. Dates are formatted by the student-level Tools
 * class, not the shared one that the other adapters import.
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
import iq.alkafeel.smartschools.student.model.Vacation;
import iq.alkafeel.smartschools.student.utils.Tools;

import java.util.List;

public class VacationsListAdapter  extends RecyclerArrayAdapter<Vacation> {
    private LayoutInflater layoutInflater;

    public VacationsListAdapter(Context context, List<Vacation> objects) {
        super(context, objects);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Vacation rows reuse the absence item layout, so the holder looks up the absence view
        // ids.
        return new Holder(layoutInflater.inflate(R.layout.st_list_absence_item, parent, false));
    }


    class Holder extends BaseViewHolder<Vacation> {
        TextView detail ;
        TextView date ;

        public Holder(View itemView) {
            super(itemView);
            detail = $(R.id.st_absence_item_detail);
            date = $(R.id.st_absence_item_date);
        }

        @Override
        public void setData(Vacation data) {
            super.setData(data);
            detail.setText(data.getDetail());

            String dateStr ;

            // When the start and end compare equal, one date follows a fixed prefix word.
            // Otherwise both ends are formatted and joined with " - ", for example "<from> -
            // <to>".
            if (data.getFromDate()==data.getToDate())
                dateStr = "يوم "+ Tools.parseDateAbsence(data.getFromDate());
            else
                dateStr = Tools.parseDateAbsence(data.getFromDate())
                        +" - "+ Tools.parseDateAbsence(data.getToDate());

            // The text is built in full before this single setText, so a recycled row never shows
            // part of the previous label.
            date.setText(dateStr);

        }
    }
}
