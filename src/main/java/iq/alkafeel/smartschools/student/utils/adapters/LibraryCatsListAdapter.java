/*
 * Binds library categories into one-line rows: OnCreateViewHolder inflates the category row
 * layout, and Holder.setData writes each category's title into its single text view.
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
import iq.alkafeel.smartschools.student.model.LibraryCat;

import java.util.List;

public class LibraryCatsListAdapter extends RecyclerArrayAdapter<LibraryCat> {

    private LayoutInflater layoutInflater;

    /**
     * The inflater is taken once from the context and reused for every row.
     */
    public LibraryCatsListAdapter(Context context, List<LibraryCat> objects) {
        super(context, objects);
        layoutInflater=LayoutInflater.from(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(layoutInflater.inflate(R.layout.st_list_library_cat_item,parent,false));
    }

    class Holder extends BaseViewHolder<LibraryCat>{
        TextView name;

        public Holder(View itemView) {
            super(itemView);
            name =$(R.id.st_library_cat_item_name);
        }

        @Override
        public void setData(LibraryCat data) {
            super.setData(data);
            name.setText(data.getTitle());
        }
    }
}
