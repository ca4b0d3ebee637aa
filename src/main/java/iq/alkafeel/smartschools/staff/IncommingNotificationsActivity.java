/*
 * Shows the notifications received by the current tpy. It copies the rows of
 * DBHelper.get_teacherNotification_list into the shared SharedData.notificationList and binds that
 * list to a NotificationListAdapter. A tap opens NotificationActivity with the tapped item's
 * fields as string extras. It also sets SharedData.openFlag to 1 on every launch.
 */
package iq.alkafeel.smartschools.staff;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.Globals;

public class IncommingNotificationsActivity extends AppCompatActivity {
    Notification notification;
    DBHelper db = DBHelper.getInstance(this);
    ListView notificationlist;
    NotificationListAdapter notificationadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView, or the layout inflates with the default
        // theme.
        if (Globals.appState > 1)
            setTheme(R.style.AppThemeDisabled);
        setContentView(R.layout.te_incomming_notifications_activity);
        TextView title = findViewById(R.id.toolbartitle);
        title.setText("التبليغات المستلمة");
        SharedData.openFlag = 1;
        notificationlist = findViewById(R.id.notilist);

        // The list is shared and static, so it is cleared first to drop entries left from an
        // earlier launch or other screen.
        SharedData.notificationList.clear();
        Cursor notificationlist_cursor = db.get_teacherNotification_list();
        if (notificationlist_cursor.moveToFirst()) {
            do {
                int id2 = notificationlist_cursor.getInt(notificationlist_cursor.getColumnIndex("notification_id"));
                String title2 = notificationlist_cursor.getString(notificationlist_cursor.getColumnIndex("title"));
                String message2 = notificationlist_cursor.getString(notificationlist_cursor.getColumnIndex("message"));
                String date2 = notificationlist_cursor.getString(notificationlist_cursor.getColumnIndex("mdate"));
                String destination2 = notificationlist_cursor.getString(notificationlist_cursor.getColumnIndex("destination"));
                String source2 = notificationlist_cursor.getString(notificationlist_cursor.getColumnIndex("source"));
                // imagenumber is an INTEGER column, but Cursor.getString returns it as text, which
                // is how the Notification field and the later extra carry it.
                String imagenumber2 = notificationlist_cursor.getString(notificationlist_cursor.getColumnIndex("imagenumber"));
                notification = new Notification();
                notification.title = title2;
                notification.message = message2;
                notification.date = date2;
                notification.id = id2;
                notification.destination = destination2;
                notification.source = source2;
                notification.imagenumber = imagenumber2;
                SharedData.notificationList.add(notification);
            } while (notificationlist_cursor.moveToNext());
        }
        notificationlist_cursor.close();
        if (SharedData.notificationList != null) {
            // The adapter and the click handler below share the same list object, so a tapped
            // position indexes the same item that is shown.
            notificationadapter = new NotificationListAdapter(SharedData.notificationList, this);
            notificationlist.setAdapter(notificationadapter);
        }
        notificationlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(IncommingNotificationsActivity.this, NotificationActivity.class);
                    // The id is sent as a string, so NotificationActivity has to read it with
                    // getStringExtra.
                    intent.putExtra("id", "" + SharedData.notificationList.get(position).id);
                    intent.putExtra("title", SharedData.notificationList.get(position).title);
                    intent.putExtra("content", SharedData.notificationList.get(position).message);
                    intent.putExtra("date", SharedData.notificationList.get(position).date);
                    intent.putExtra("destination", SharedData.notificationList.get(position).destination);
                    intent.putExtra("source", SharedData.notificationList.get(position).source);
                    intent.putExtra("imagenumber", SharedData.notificationList.get(position).imagenumber);
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
    }
}
