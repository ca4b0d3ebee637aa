/*
 * Receives Firebase Cloud Messaging pushes and routes each one by its data payload. A "to" value
 * of "1" goes to the student checker, and "2" goes to TeacherChecker after the teacher settings
 * are restored. Otherwise the "type" field either builds an article notification or passes the
 * message to the checker for the last saved account type, with the other checker as a fallback.
 * When a new token arrives, the three notification channels are registered, and article
 * notifications are posted to the notices channel with a tap action that opens LockActivity.
 */
package iq.alkafeel.smartschools.utils.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import iq.alkafeel.smartschools.LockActivity;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.Globals;
import iq.alkafeel.smartschools.staff.SettingActivity;
import iq.alkafeel.smartschools.staff.TeacherChecker;
import iq.alkafeel.smartschools.student.model.Article;
import iq.alkafeel.smartschools.student.utils.FireBaseMessageChecker;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.Date;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    final String TAG = "InstanceIdService";
    /**
     * FireBaseInstanceIdService creates the channels with these IDs too; notifications are posted
     * to channels by these strings.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "nt_id";
    public static final String MESSAGES_CHANNEL_ID = "msg_id";
    public static final String UPDATES_CHANNEL_ID = "up_id";
    /**
     * A public static flag that is cleared at the start of every incoming message.
     */
    public static boolean isShowed = false;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mNotificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "التبليغات",
                    NotificationManager.IMPORTANCE_HIGH);
            mNotificationChannel.enableVibration(true);
            mNotificationChannel.setDescription("اشعارات التبليغات العلمية و الادارية");

            // MESSAGES CHANNEL
            NotificationChannel mMessagesChannel = new NotificationChannel(MESSAGES_CHANNEL_ID,
                    "الرسائل",
                    NotificationManager.IMPORTANCE_HIGH);
            mMessagesChannel.enableVibration(true);
            mMessagesChannel.setDescription("اشعارات الرسائل");

            // UPDATES CHANNEL
            NotificationChannel mUpdatesChannel = new NotificationChannel(UPDATES_CHANNEL_ID,
                    "التحديثات",
                    NotificationManager.IMPORTANCE_HIGH);
            mUpdatesChannel.enableVibration(true);
            mUpdatesChannel.setDescription("اشعارات التحديثات على معلومات الطلاب مثل الدرجات و الغيابات");


            // If the notification service is unavailable, no channels are created and nothing is
            // reported.
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mNotificationChannel);
                mNotificationManager.createNotificationChannel(mMessagesChannel);
                mNotificationManager.createNotificationChannel(mUpdatesChannel);
            }
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        /**
         * Student Messages
         */
        // check if  student Message
        isShowed = false;

        // A missing "to" key becomes an empty string, so the message falls through to the
        // type-based handling below.
        String to = remoteMessage.getData().containsKey("to") ?
                remoteMessage.getData().get("to") :
                "";
        if (to.equals("1")) {
            FireBaseMessageChecker fireBaseMessageChecker = new FireBaseMessageChecker(this, remoteMessage);
            fireBaseMessageChecker.checkTokenType();
        }


        /**
         * Teacher Messages
         */
        // check if  teacher Message

        else if (to.equals("2")) {
            // restore teacher notification setting
            SettingActivity.restoreSetting(this);
            TeacherChecker.teacherChecker(remoteMessage, this);
        } else {
            // Messages with no "type" entry are ignored entirely.
            String type = remoteMessage.getData().get("type");

            if (type != null) {
                // IF TOPIC MESSAGE
                if (type.equals("articles")) {
                    // A missing or non-numeric id makes parseInt throw. The exception is then
                    // logged and sent to Crashlytics, and no notification is shown.
                    try {
                        // GET VARIABLES
                        int msgID = Integer.parseInt(remoteMessage.getData().get("id"));
                        String title = remoteMessage.getData().get("title");

                        // PUT IN CLASS
                        Article
                                article = new Article();
                        article.setTitle(title);
                        article.setId(msgID);
                        // SHOW INTO NOTIFICATION
                        showArticleNotification(
                                article.getTitle(),
                                article.getId()
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                        Tools.logCrash(e);
                    }
                } else {
                    // fall back to the last used account type
                    handleWithLastAccount(remoteMessage);
                }
            }
        }

    }

    /**
     * Tries the checker for the last account type first, and the other checker only when the first
     * returns false. The type is read from the preferences file named after Tools' simple class
     * name, and a missing value defaults to 1, the student side.
     */
    private void handleWithLastAccount(RemoteMessage remoteMessage) {
        SharedPreferences settings = getSharedPreferences(Tools.class.getSimpleName(), MODE_PRIVATE);
        if (settings.getInt(Globals.LAST_PERSON_TYPE, 1) == 1) {
            boolean isChecked = studentChecker(remoteMessage);
            if (!isChecked)
                TeacherChecker.teacherChecker(remoteMessage, this);
        } else {
            boolean isChecked = TeacherChecker.teacherChecker(remoteMessage, this);
            if (!isChecked)
                studentChecker(remoteMessage);
        }
    }

    /**
     * Wraps FireBaseMessageChecker.checkTopicType, whose boolean tells handleWithLastAccount
     * whether the student side handled the message.
     */
    private boolean studentChecker(RemoteMessage remoteMessage) {
        FireBaseMessageChecker fireBaseMessageChecker = new FireBaseMessageChecker(this, remoteMessage);
        return fireBaseMessageChecker.checkTopicType();
    }

    /**
     * ARTICLES
     **/

    //region ShowArticleNotification

    /**
     * this function show article notification into Notification bar.
     *
     * @param title     is title of article come from firebase
     * @param articleID is articleID come from firebase
     */
    public void showArticleNotification(String title, int articleID) {
        // The extras tell LockActivity that this launch came from a notification of type 8 for the
        // given article id, with an empty JSON payload.
        Intent intent = new Intent(this, LockActivity.class);
        intent.putExtra("id", articleID);
        intent.putExtra("fromNotification", 1);
        intent.putExtra("type", 8);
        intent.putExtra("payload", "{}");
        // The request code is the current time in seconds, so notifications posted in different
        // seconds get separate PendingIntents instead of sharing one set of extras. FLAG_ONE_SHOT
        // lets each intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() / 1000), intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_news)
                        .setContentTitle("مقالة جديدة")
                        .setContentText(title)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        // Sound is added only when the user's notification setting turns it on.
        if (SettingActivity.getSetting(this).notiSound) {
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is the number of seconds since the epoch, reduced modulo Integer.MAX_VALUE so it
        // fits in an int. Notifications posted in different seconds get different ids, so earlier
        // article notifications are not replaced.
        int notificationId = (int) (new Date().getTime() / 1000 % Integer.MAX_VALUE);
        if (notificationManager != null)
            notificationManager.notify(notificationId, notificationBuilder.build());
    }

    //endregion
}
