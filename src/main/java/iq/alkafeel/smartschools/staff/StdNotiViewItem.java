/*
 * Caches a list row's title, date and background layout so NotificationListAdapter can reuse them
 * without repeated lookups.
 */
package iq.alkafeel.smartschools.staff;

import android.widget.LinearLayout;

import iq.alkafeel.smartschools.customs.views.TextView;

class StdNotiViewItem {

	TextView title;
	TextView date;

	LinearLayout linearlayout;
}
