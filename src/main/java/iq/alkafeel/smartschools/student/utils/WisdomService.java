/*
 * Shows a daily notification with the stored wisdom at 18:01 using the android-job Job API.
 * schedule queues the first exact "wisdom" job for the next 18:01. Each run of onRunJob queues the
 * next day's job through reschedule before showing the notification, so the chain continues even
 * if the notification step throws. The text of the last queued target time is kept in the static
 * time field.
 */
package iq.alkafeel.smartschools.student.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.Wisdom;
import iq.alkafeel.smartschools.student.activities.WisdomShowActivity;
import iq.alkafeel.smartschools.utils.DataBase;

import java.util.Calendar;

public class WisdomService extends Job {

    /**
     * Text form of the Calendar last targeted by reschedule; it stays null until a job has run in
     * this process.
     */
    static String time;

    public WisdomService() {
        super();
    }

    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {
        // Rescheduling first means the next day's job is queued before any database or
        // notification work.
        time = reschedule();
        showNotification();
        return Result.SUCCESS;
    }

    /**
     * Targets 18:01 today, or tomorrow once that time has passed, keeping the current seconds and
     * milliseconds. Example: at 19:30 the target moves to 18:01 tomorrow, a delay of about 22.5
     * hours; at 09:00 the delay is about 9 hours. setUpdateCurrent(true) replaces an already
     * pending "wisdom" job instead of adding a second one.
     */
    public static void schedule(){

        Calendar nowCalendar = Calendar.getInstance();
        Calendar goalCalendar = Calendar.getInstance();
        goalCalendar.set(Calendar.HOUR_OF_DAY, 18);
        goalCalendar.set(Calendar.MINUTE, 1);
        if (nowCalendar.after(goalCalendar)) { // already past 18:01 today, therefore add one day
            goalCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        long diff = goalCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis();
        if (diff <= 0) {
            // the exact delay must be positive
            diff = 1;
        }
        new JobRequest.Builder("wisdom")
                .setExact(diff)
                .setUpdateCurrent(true)
                .build()
                .schedule();

    }

    /**
     * Unlike schedule, it always moves to tomorrow's 18:01, because it runs from the job fired
     * around today's 18:01.
     */
    private static String reschedule(){

        Calendar nowCalendar = Calendar.getInstance();
        Calendar goalCalendar = Calendar.getInstance();
        goalCalendar.set(Calendar.HOUR_OF_DAY, 18);
        goalCalendar.set(Calendar.MINUTE, 1);
        goalCalendar.add(Calendar.DAY_OF_YEAR, 1);

        long diff = goalCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis();
        if (diff <= 0) {
            // the exact delay must be positive
            diff = 1;
        }
        new JobRequest.Builder("wisdom")
                .setExact(diff)
                .setUpdateCurrent(true)
                .build()
                .schedule();

        return goalCalendar.toString();
    }


    /**
     * Notifies only when a wisdom exists, it lacks a full positive day, month and year, and its
     * seen day differs from today's day of year. After notifying, seen is set to today and saved,
     * so a second run on the same day only logs.
     */
    private void showNotification() {

        DataBase db = DataBase.getInstance(getContext());

        Wisdom wisdom = db.getWisdom();

        Calendar calendar = Calendar.getInstance();

        if (wisdom != null &&
                !(wisdom.getDay()>0 && wisdom.getMonth()>0 && wisdom.getYear()>0) &&
                wisdom.getSeen() != calendar.get(Calendar.DAY_OF_YEAR)) {

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getContext(),"up_id");
            Intent resultIntent = new Intent(getContext(), WisdomShowActivity.class);
            resultIntent.putExtra("id",wisdom.getId());

            // The request code is the current time modulo Integer.MAX_VALUE, which always fits in
            // an int, so each run normally gets its own PendingIntent. FLAG_ONE_SHOT lets that
            // intent be used once.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getContext(), (int) (System.currentTimeMillis() % Integer.MAX_VALUE), resultIntent, 0 | PendingIntent.FLAG_ONE_SHOT);

            Notification notification = mBuilder.setContentTitle("حكمة اليوم")
                    .setContentText(wisdom.getContent())
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setSmallIcon(R.drawable.ic_nav_wise)
                    .build();

            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(getContext().NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), notification);
            }

            wisdom.setSeen(calendar.get(Calendar.DAY_OF_YEAR));
            db.seenWisdom(wisdom);

        }else if (wisdom != null){
            Log.e("wisdom",wisdom.getId()+" is seen ");
        }
    }

}
