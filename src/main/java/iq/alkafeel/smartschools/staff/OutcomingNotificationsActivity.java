/*
 * Lists the notifications of one kind, chosen by the "type" intent extra. They are read from the
 * local database into the shared SharedData.stdnotificationList and shown through
 * NotificationListAdapter. onCreate clears that shared list and then fills it row by row from the
 * cursor, and the adapter is given the same list object. Tapping a row copies that notification's
 * fields into extras and opens NotificationActivity.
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

public class OutcomingNotificationsActivity extends AppCompatActivity {
    
    ListView notificationlist;
    DBHelper db;
    /**
     * The default "1" is overwritten in onCreate by the "type" extra.
     */
    String type="1";
    Notification notification;
    NotificationListAdapter notificationadapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        // An appState above 1 selects the disabled theme. This must happen before setContentView
        // so the inflated views pick up the theme.
        if (Globals.appState > 1) {
            setTheme(R.style.AppThemeDisabled);
        }
        
        setContentView(R.layout.te_outcomming_notifications_activity);
        // The caller must pass a "type" string. getExtras() returns null for an intent with no
        // extras, and a missing key leaves type null, so the equals calls below would throw.
        type = getIntent().getExtras().getString("type");
        TextView title = findViewById(R.id.toolbartitle);
        // "1" and "2" choose the toolbar text. Any other value leaves the layout's title unchanged
        // but is still used for the query.
        if(type.equals("1")) {
            title.setText("التبليغات الادارية المرسلة");
        } else if(type.equals("2")){
            title.setText("التبليغات العلمية المرسلة");
        }
        db = DBHelper.getInstance(this);
        SharedData.openFlag = 1;
        notificationlist = findViewById(R.id.stdnotilist);
        
        // The list is static and outlives this activity, so it is cleared first. Otherwise rows
        // from an earlier opening of this screen would be listed again.
        SharedData.stdnotificationList.clear();
    
        if ( type.equals("__ChadronAlwaysEqualString") ) {
            finish(); return;
        }
        Cursor notifications = db.get_studentNotification_list(type);
        // moveToFirst returns false for an empty result, which leaves the list empty and the
        // screen without rows.
        if (notifications.moveToFirst()) {
    
            int _id;
            String _title, _message, _destination, _date, _source, _imagenumber;
    
            do {
                // The query result must contain each of these column names. Note that the mdate
                // column is stored in notification.date.
                _id = notifications.getInt(notifications.getColumnIndex("notification_id"));
                _title = notifications.getString(notifications.getColumnIndex("title"));
                _message = notifications.getString(notifications.getColumnIndex("message"));
                _destination = notifications.getString(notifications.getColumnIndex("destination"));
                _date = notifications.getString(notifications.getColumnIndex("mdate"));
                _source = notifications.getString(notifications.getColumnIndex("source"));
                _imagenumber = notifications.getString(notifications.getColumnIndex("imagenumber"));
    
                // A new object is needed for each row because the list keeps references. Reusing
                // one object would turn every entry into the last row.
                notification = new Notification();
                notification.title = _title;
                notification.message = _message;
                notification.date = _date;
                notification.id = _id;
                notification.destination = _destination;
                notification.source = _source;
                notification.imagenumber = _imagenumber;
    
                SharedData.stdnotificationList.add(notification);
                
            } while (notifications.moveToNext());
        }
        notifications.close();
        
        if ( SharedData.stdnotificationList != null ) {
            // The adapter and the click handler use the same list, so the click position i matches
            // the row shown at i.
            notificationadapter = new NotificationListAdapter( SharedData.stdnotificationList, this);
            notificationlist.setAdapter( notificationadapter );
        }
        notificationlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    Intent in = new Intent( OutcomingNotificationsActivity.this, NotificationActivity.class );
                    // The numeric id is sent as a string, and the message field travels under the
                    // extra "content".
                    in.putExtra("id", "" + SharedData.stdnotificationList.get(i).id);
                    in.putExtra("title", SharedData.stdnotificationList.get(i).title);
                    in.putExtra("content", SharedData.stdnotificationList.get(i).message);
                    in.putExtra("date", SharedData.stdnotificationList.get(i).date);
                    in.putExtra("destination", SharedData.stdnotificationList.get(i).destination);
                    in.putExtra("source", SharedData.stdnotificationList.get(i).source);
                    in.putExtra("imagenumber", SharedData.stdnotificationList.get(i).imagenumber);
                    startActivity(in);
                } catch (Exception ex) {}
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();

    }
}
