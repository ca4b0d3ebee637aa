/*
 * Binds MessengerClass entries to contact rows showing name, class name and a round avatar. A
 * ViewItem holder kept in each row's tag saves repeated view lookups when rows are reused, and any
 * missing image or loading failure falls back to the te_user placeholder.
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

class ContactListAdapter extends BaseAdapter {
    Context context;
    public ContactListAdapter(List<MessengerClass> listData, Context context) {
        this.context = context;
        this.valueList = listData;
    }
    @Override
    public int getCount() {

        return valueList.size();
    }
    @Override
    public Object getItem(int position) {
        return valueList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids follow list order rather than the contact.
        return position;
    }

    /**
     * The list passed to the constructor is kept as is, so changes to it show up after the adapter
     * is notified.
     */
    List<MessengerClass> valueList;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewItem viewItem;

        // New rows get a holder stored in their tag; recycled rows take it back from the tag.
        if (rowView == null)
        {
            viewItem = new ViewItem();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.te_contact_list_item, null);
            viewItem.txtTitle = rowView.findViewById(R.id.adapter_text_title);
            viewItem.txtDescription = rowView.findViewById(R.id.adapter_text_description);
            viewItem.image = rowView.findViewById(R.id.profile_image);
            rowView.setTag(viewItem);
        }
        else
        {
            viewItem = (ViewItem) convertView.getTag();
        }

        viewItem.txtTitle.setText(valueList.get(position).name);
        viewItem.txtDescription.setText(valueList.get(position).class_name);

        // Any exception from loading the image, not only an empty link, ends with the placeholder
        // avatar.
        try {

            if (valueList.get(position).image != null && !valueList.get(position).image.isEmpty())
                Tools.loadCircleImage(context,valueList.get(position).image,viewItem.image,0,0,0,R.drawable.te_user);
            else viewItem.image.setImageResource(R.drawable.te_user);

        } catch (Exception ex) {
            viewItem.image.setImageResource(R.drawable.te_user);
        }

        return rowView;
    }
}
