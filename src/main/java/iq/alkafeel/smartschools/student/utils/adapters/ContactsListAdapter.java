/*
 * Binds message contacts from ContactsFragment into rows showing a name, an avatar, the last text
 * and an unread count badge. OnCreateViewHolder inflates the contact row, and Holder.setData fills
 * it. Each optional view is set visible or gone on every bind, so a recycled row carries no
 * earlier state.
 */
package iq.alkafeel.smartschools.student.utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.AvatarImageView;
import iq.alkafeel.smartschools.customs.views.TextView;
import iq.alkafeel.smartschools.customs.views.TextViewBold;
import iq.alkafeel.smartschools.student.fragments.ContactsFragment;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.List;

public class ContactsListAdapter extends RecyclerArrayAdapter<ContactsFragment.MessagesContact> {
    private LayoutInflater layoutInflater;

    public ContactsListAdapter(Context context, List<ContactsFragment.MessagesContact> objects) {
        super(context, objects);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

        return new Holder(layoutInflater.inflate(R.layout.st_list_contact_item,parent,false));
    }

    class Holder extends BaseViewHolder<ContactsFragment.MessagesContact> {
        TextViewBold name;
        TextView detail,countTextView;
        AvatarImageView imageView;

        public Holder(View itemView) {
            super(itemView);
            name=$(R.id.st_contact_item_name);
            detail=$(R.id.st_contact_item_detail);
            countTextView=$(R.id.st_contact_item_messages);
            imageView =$(R.id.st_contact_item_image);
        }

        @Override
        public void setData(ContactsFragment.MessagesContact data) {
            super.setData(data);

            name.setText(data.getName());
            // The name is also given to the AvatarImageView through setName, before any image load
            // is started.
            imageView.setName(data.getName());

            // Text that is null, empty or only whitespace hides the detail line; for example, "  "
            // counts as missing.
            if (data.getText()==null || data.getText().trim().isEmpty())
                detail.setVisibility(View.GONE);
            else {
                detail.setText(data.getText());
                detail.setVisibility(View.VISIBLE);
            }

            // A count of zero or less hides the badge, while a count of 3 shows "3".
            if (data.getCount()>0) {
                countTextView.setText(String.valueOf(data.getCount()));
                countTextView.setVisibility(View.VISIBLE);
            } else countTextView.setVisibility(View.GONE);

            // The image name is passed as the image source, with 0 for both fallback drawables.
            Tools.loadImage(getContext(),data.getImageName(),imageView,0,0,null);

        }
    }
}
