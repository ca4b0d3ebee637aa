/*
 * Lists notifications, with one row per Notification showing its title, sender name, formatted
 * date and the name of the topic it was sent to. Holders look up their four text views once and
 * fill them on each bind.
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
import iq.alkafeel.smartschools.customs.views.TextViewBold;
import iq.alkafeel.smartschools.student.model.Notification;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.List;

public class NotificationListAdapter extends RecyclerArrayAdapter<Notification> {
    private LayoutInflater layoutInflater;

    public NotificationListAdapter(Context context, List<Notification> objects) {
        super(context, objects);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Each notification row uses its own layout, whose view ids match the four lookups in the
        // holder.
        return new Holder(layoutInflater.inflate(R.layout.st_list_notification_item, parent, false));
    }


    class Holder extends BaseViewHolder<Notification> {
        /**
         * The sender uses the bold text view, so the sender stands out from the other three
         * fields.
         */
        TextViewBold sender;
        TextView title;
        TextView date;
        TextView dest;

        public Holder(View itemView) {
            super(itemView);
            sender = $(R.id.st_notification_item_sender);
            title = $(R.id.st_notification_item_title);
            date = $(R.id.st_notification_item_date);
            dest = $(R.id.st_notification_item_dest);
        }

        @Override
        public void setData(Notification data) {
            super.setData(data);
            title.setText(data.getTitle());
            sender.setText(data.getName());

            // The date comes from getU_date. It is formatted by Tools.parseDate, without the day
            // name that the calendar and monthly lists add.
            date.setText(Tools.parseDate(data.getU_date()));
            // The destination field shows the topic name the notification was addressed to.
            dest.setText(data.getTopicName());

        }
    }
}
