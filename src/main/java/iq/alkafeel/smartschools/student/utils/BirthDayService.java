/*
 * Schedules and shows birthday greeting notifications through the android-job library. scheduleJob
 * works out this year's birthday time for a Person. If that time is still ahead, it queues an
 * exact job that carries the name, two gendered Arabic words and the id as extras; otherwise it
 * marks the person as congratulated at once. When the job runs, onRunJob copies the extras into
 * fields, and showNotification builds the message from them, posts it and marks the person.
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
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import iq.alkafeel.smartschools.LockActivity;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.Person;
import iq.alkafeel.smartschools.utils.DataBase;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class BirthDayService extends Job {


    private int personId;

    private String name;
    private String to;
    private String to1;

    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {

        name = params.getExtras().getString("name", null);
        to = params.getExtras().getString("to", null);
        to1 = params.getExtras().getString("to1", null);
        personId = params.getExtras().getInt("personId", 0);

        // Missing extras or a non-positive id skip the notification, yet the job still reports
        // SUCCESS.
        if (name != null && to != null && to1 != null && personId > 0)
            showNotification();

        return Result.SUCCESS;
    }


    public static int scheduleJob(Context context, Person person) {
        Calendar cal_today = Calendar.getInstance(TimeZone.getTimeZone("Universal"), Locale.US);
        int currentYear = cal_today.get(Calendar.YEAR);
        long now = cal_today.getTimeInMillis();

        // birthday is the same Calendar object as cal_today; now was read before the changes
        // below, so the delay stays correct.
        Calendar birthday = cal_today;
        // The birth date is in seconds, so it is scaled to milliseconds before its year is
        // replaced with the current one.
        birthday.setTimeInMillis(((long) person.getBirthDate() * 1000));
        birthday.set(Calendar.YEAR, currentYear);


        // The time is set to 18 minus Tools.timeZoneOffsetInHours hours in UTC, at minute 5; an
        // offset of 3 gives 15:05 UTC.
        birthday.set(Calendar.HOUR_OF_DAY, 18 - Tools.timeZoneOffsetInHours());
        birthday.set(Calendar.MINUTE, 5);

        String name = person.getName();
        // Gender 0 picks the first word of each pair, and any other value picks the second.
        String to = person.getGender() == 0 ? "ابنكم" : "ابنتكم";
        String to1 = person.getGender() == 0 ? "له" : "لها";
        int personId = person.getId();


        PersistableBundleCompat bundle = new PersistableBundleCompat();
        bundle.putString("name", name);
        bundle.putString("to", to);
        bundle.putString("to1", to1);
        bundle.putInt("personId", personId);


        // A birthday that has already passed this year, or earlier today, gives a delay of 0 or
        // less. It is then not scheduled but marked as congratulated, and 0 is returned instead of
        // a job id.
        long delay = birthday.getTimeInMillis() - now;
        if (delay > 0) {
            // setUpdateCurrent replaces any pending job with the same tag, so rescheduling a
            // person keeps one job.
            return new JobRequest.Builder("BD-" + person.getCode())
                    .setUpdateCurrent(true)
                    .setExact(delay)
                    .setExtras(bundle)
                    .build()
                    .schedule();
        } else {
            if (context != null) {
                DataBase.getInstance(context).setCongratulatedPerson(personId);
            }
            return 0;
        }
    }


    private void showNotification() {
        String message = "تهنئكم ادارة" + " " + getContext().getResources().getString(R.string.app_name) + " " + "بعيد ميلاد" + " " + to + " " + name + " " + "متمنين" + " " + to1 + " " + "دوام الصحة و العافية.";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "up_id");

        Intent notificationIntent = new Intent(getContext(), LockActivity.class);

        // The request code and the notification id both come from the current time, so a new
        // greeting does not replace an earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(getContext(), (int) (System.currentTimeMillis() % Integer.MAX_VALUE), notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Notification notification = builder
                .setContentTitle("تهنئة")
                .setContentText(message)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.st_ic_birthday_cake)
                .build();

        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null)
            notificationManager.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), notification);

        DataBase.getInstance(getContext()).setCongratulatedPerson(personId);
    }
}
