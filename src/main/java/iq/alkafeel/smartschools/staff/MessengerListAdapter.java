/*
 * Turns a list of MessengerClass entries into chat rows. Each row shows the name, class name, an
 * unread-count badge and a circular image. Row views are reused through a ViewItem holder kept in
 * each view's tag. The list is held by reference, so the caller's changes appear after
 * notifyDataSetChanged. A row's position also serves as its id.
 */
package iq.alkafeel.smartschools.staff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.List;

class MessengerListAdapter extends BaseAdapter {

    Context context;
    private List<MessengerClass> valueList;
    DBHelper db;

    public MessengerListAdapter(List<MessengerClass> list, Context context) {
        super();
        this.context = context;
        this.valueList = list;
        db = DBHelper.getInstance(context);
    }

    @Override
    public int getCount() {
        // Reads the live list, so its size always matches the caller's current contents.
        return valueList.size();
    }

    @Override
    public Object getItem(int position) {
        return valueList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewItem holder = null;

        // A holder is created only for a fresh view. Recycled views bring theirs back from the
        // tag.
        if (view == null) {
            holder = new ViewItem();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.tmessenger_list_item, parent, false);
            holder.txtTitle = view.findViewById(R.id.adapter_text_title);
            holder.msgNumber = view.findViewById(R.id.adapter_message_number);
            holder.txtDescription = view.findViewById(R.id.adapter_text_description);
            holder.image = view.findViewById(R.id.profile_image);
            view.setTag(holder);

        } else {
            holder = (ViewItem) view.getTag();
        }

        holder.txtTitle.setText(valueList.get(position).name);
        // A zero count hides the badge with INVISIBLE, which keeps its space so rows stay aligned.
        if (valueList.get(position).unread_no == 0) {
            holder.msgNumber.setVisibility(View.INVISIBLE);
        } else {
            holder.msgNumber.setVisibility(View.VISIBLE);
            holder.msgNumber.setText(String.valueOf(valueList.get(position).unread_no));
        }
        holder.txtDescription.setText(valueList.get(position).class_name);
        // Reset to the placeholder first, because a recycled view may still show the previous
        // row's image.
        holder.image.setImageResource(R.drawable.te_user);

        // A null or empty link, or any exception while loading, leaves the te_user placeholder in
        // place.
        try {
            if (valueList.get(position).image != null) {
                if (!valueList.get(position).image.isEmpty()) {

                    Tools.loadCircleImage(context, valueList.get(position).image, holder.image, 0,
                            0, 0, R.drawable.te_user);
                } else {
                    holder.image.setImageResource(R.drawable.te_user);
                }
            } else {
                holder.image.setImageResource(R.drawable.te_user);
            }
        } catch (Exception e) {
            holder.image.setImageResource(R.drawable.te_user);
        }
        return view;
    }

}
