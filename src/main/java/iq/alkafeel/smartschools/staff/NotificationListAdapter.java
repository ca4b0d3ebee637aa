/*
 * Binds a list of Notification objects to list rows, showing each title and its date as
 * day-month-year, with two background colors that alternate by row position. Row views are
 * recycled: the widgets are looked up once per inflated row and kept in a StdNotiViewItem holder
 * stored as the row's tag. The adapter keeps the caller's list object itself, so it shows whatever
 * that list holds when the list view next asks for rows.
 */
package iq.alkafeel.smartschools.staff;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import iq.alkafeel.smartschools.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class NotificationListAdapter extends BaseAdapter {

	Context context;
	List<Notification> valueList;
	public NotificationListAdapter( List<Notification> value, Context context ) {
		this.context = context;
		this.valueList = value;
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
		// The id is just the row position, so ids follow positions and do not stay with an item
		// when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StdNotiViewItem view;
		
		// A null convertView means there is no row to recycle. The holder is built once and
		// attached with setTag, so later binds reach the widgets through getTag instead of calling
		// findViewById again.
		if (convertView == null) {
			view = new StdNotiViewItem();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.tnotification_item, null);


			view.title = convertView.findViewById(R.id.tnotification_title);
			view.date = convertView.findViewById(R.id.tnotification_date);
			view.linearlayout = convertView.findViewById(R.id.rowitem);

			convertView.setTag(view);
		} else {
			view = (StdNotiViewItem) convertView.getTag();
		}

		view.title.setText( valueList.get(position).title );

		// dates are stored as unix seconds
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		// The stored string is seconds, so it is multiplied by 1000 to get milliseconds. A string
		// that is not a whole number makes parseLong throw NumberFormatException.
		cal.setTimeInMillis(Long.parseLong(valueList.get(position).date)*1000);
		String date = DateFormat.format("dd-MM-yyyy", cal).toString();

		view.date.setText( date );

		// Even positions get list1 and odd positions get list2. The color is set on every bind
		// because a recycled row may still carry the other color.
		if (position%2==0) {
			view.linearlayout.setBackgroundColor(context.getResources().getColor(R.color.list1));
		} else {
			view.linearlayout.setBackgroundColor(context.getResources().getColor(R.color.list2));
		}
			return convertView;

	}
}
