/*
 * Runs as an android-job Job that reminds the user of an exam on the next day. onRunJob copies
 * name, type, date, id and spyId from the job extras into fields and posts the reminder through
 * showNotification. It then sets the state of the MonthlyTableItem row with that id to 2.
 * showNotification reads those fields, so it relies on onRunJob having filled them first. Tapping
 * the reminder opens UpdateNotificationsActivity on the monthly timetable for spyId.
 */
package iq.alkafeel.smartschools.student.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.evernote.android.job.Job;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.staff.SettingActivity;
import iq.alkafeel.smartschools.student.activities.UpdateNotificationsActivity;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem_Table;

import java.util.Calendar;

public class MonthlyExamService extends Job {
    /**
     * Filled from the extras on every run: type becomes the notification title and name goes into
     * the body.
     */
    private String name, type;
    private long date;
    private int id, spyId;

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {

        // Missing extras fall back to null for the strings and 0 for the numbers.
        name = params.getExtras().getString("name", null);
        type = params.getExtras().getString("type", null);
        date = params.getExtras().getLong("date", 0);
        id = params.getExtras().getInt("id", 0);
        spyId = params.getExtras().getInt("spyId", 0);
        // The notification is posted before the row update, so it has already appeared if the
        // update throws.
        showNotification();
        // Only the row whose id equals the extra changes.
        SQLite.update(MonthlyTableItem.class).set(MonthlyTableItem_Table.state.eq(2)).where(MonthlyTableItem_Table.id.eq(id)).execute();
        // SUCCESS is returned on every run that reaches this line.
        return Result.SUCCESS;
    }

    public void showNotification() {

        Calendar mCalendar = Calendar.getInstance();
        // Calendar numbers the days from 1 for Sunday to 7 for Saturday, while the array below
        // starts at Sunday with index 0.
        int dayInt = mCalendar.get(Calendar.DAY_OF_WEEK);
        // index dayInt % 7 is the day after today
        String[] days = new String[] { "الاحد", "الاثنين", "الثلاثاء", "الاربعاء", "الخميس", "الجمعة", "السبت" };
        // Sunday gives 1 % 7 = 1, the array's second name; Saturday gives 7 % 7 = 0, wrapping to
        // the first.
        String body = "امتحان " + name + " غدا يوم " + days[dayInt % 7];

        // A tap opens UpdateNotificationsActivity on the monthly timetable entry for this student.
        Intent notificationIntent = new Intent(getContext(), UpdateNotificationsActivity.class);
        notificationIntent.putExtra("type", MenuItem.MONTHLY_TIMETABLE);
        notificationIntent.putExtra("spyId", spyId);
        // The request code is the time in whole seconds.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(),(int) (System.currentTimeMillis() / 1000L),
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        // Posts to its own channel id; on Android 8 and later a channel with that id must exist.
        String channelId = "up_id";

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext(), channelId);
        Notification notification;
        notificationBuilder.setContentTitle(type)
                .setContentText(body)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_nav_monthly_table)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE);
        // With the sound setting on, DEFAULT_ALL replaces the vibration-only defaults.
        if (SettingActivity.getSetting(getContext()).notiSound)
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notification = notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // The id is the time in milliseconds modulo Integer.MAX_VALUE, so reminders posted a
            // moment apart keep separate notifications.
            notificationManager.notify((int) (System
                    .currentTimeMillis() % Integer.MAX_VALUE), notification);
        }

    }
}
