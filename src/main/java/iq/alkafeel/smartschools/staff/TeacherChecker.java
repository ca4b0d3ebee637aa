/*
 * Handles one incoming Firebase data message for a staff account and branches on its "fcmtype"
 * value. The "notification" and "message" payloads are stored through DBHelper and may raise a
 * system notification. The "add_topic" and "remove_topic" payloads keep the mytopics table and the
 * device's Firebase topic subscriptions in step. Records are stored only for accounts whose app
 * state is below 3. The static FirebaseMessagingService.isShowed flag is shared with the messaging
 * service, and while it is true payloads are still stored but no system notification is raised.
 * teacherChecker returns true only from the "message" branch when the recipient account is found,
 * and every other path returns false.
 */
package iq.alkafeel.smartschools.staff;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.Tpy;
import iq.alkafeel.smartschools.student.utils.StudentDB;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.firebase.FirebaseMessagingService;

import java.util.Date;

public class TeacherChecker {
    /**
     * The fcmtype checks are separate ifs, not else-ifs, but a value can equal only one literal,
     * so at most one branch runs per call.
     */
    public static Boolean teacherChecker(final RemoteMessage message,Context context) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        if (message.getData().get("fcmtype") != null) {
            if (message.getData().get("fcmtype").equals("notification")) {
                // Numeric fields go through Integer.parseInt, so a missing or non-numeric value
                // throws NumberFormatException; here the parsing sits outside the try, so that
                // exception reaches the caller.
                int id = Integer.parseInt(message.getData().get("id"));
                int tpyId = Integer.parseInt(message.getData().get("tpyid"));
                int yearId = Integer.parseInt(message.getData().get("yearid"));
                int topicId = Integer.parseInt(message.getData().get("topicid"));
                String title = message.getData().get("title");
                String body = message.getData().get("message");
                String kind = message.getData().get("type");
                String fullDate = message.getData().get("date");
                // The keys are crossed: local source holds the payload's "destination" and
                // destination holds "source". showNotification crosses them back, so the intent
                // extras carry each value under its payload key name.
                String source = message.getData().get("destination");
                int isDeleted = Integer.parseInt(message.getData().get("isdeleted"));
                int imageNumber = 0;
                // The image count is optional and stays 0 when the key is absent.
                if (message.getData().containsKey("imagenumber"))
                    imageNumber = Integer.parseInt(message.getData().get("imagenumber"));
                String destination = message.getData().get("source");
                try {
                    // Each cursor row is a tpy id linked to the notification's topic. The
                    // notification is stored once per such account with app state below 3, so one
                    // payload can produce several rows.
                    Cursor cursor = dbHelper.get_tpy_list(topicId);
                    if (cursor.moveToFirst()) {
                        do {
                            int tpyid = cursor.getInt(cursor.getColumnIndex("tpyid"));
                            Tpy tpy = DataBase.getInstance(context).getTpyById(tpyid);
                            if (tpy.getAppState() < 3) {

                                // tpyId comes from the payload, while tpyid is the local account
                                // from the cursor; both are stored.
                                dbHelper.insert_incomenotifications(id, tpyId, tpyid, title, body, source, destination, fullDate, isDeleted, imageNumber);
                                // Only the first eligible account triggers a system notification,
                                // and then only while the shared flag is still false.
                                if (!FirebaseMessagingService.isShowed) {
                                    showNotification(context, title, body, fullDate, source, destination, imageNumber + "", id + "");
                                    FirebaseMessagingService.isShowed = true;
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (message.getData().get("fcmtype").equals("message")) {
                int id = Integer.parseInt(message.getData().get("id"));
                int destId = Integer.parseInt(message.getData().get("destid"));
                // The recipient is the latest tpy of the destination person; without one the
                // message is dropped and false is returned.
                Tpy tpy = DataBase.getInstance(context).getLastTpyByPersonId(destId);
                if (tpy == null) return false;
                int tpyId = tpy.getId();
                if (DataBase.getInstance(context).getTpyById(tpyId).getAppState() < 3) {
                    String fullName = message.getData().get("fullName");
                    String className = message.getData().get("classname");
                    int sourceId = Integer.parseInt(message.getData().get("sourceid"));
                    String date = message.getData().get("date");
                    String text = message.getData().get("text");
                    int isDeleted = Integer.parseInt(message.getData().get("isdeleted"));
                    int isNew=0;

                    // When ChatActivity shows a conversation with this sender, the text goes to it
                    // as a local "newmessage" broadcast instead of a notification, and 1 is stored
                    // in the isNew position.
                    if (ChatActivity.personid != null && ChatActivity.personid.equals(message.getData().get("sourceid"))) {
                        Intent intent = new Intent("newmessage");
                        intent.putExtra("date", date);
                        intent.putExtra("text", text);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        isNew=1;
                    } else {
                        if (!FirebaseMessagingService.isShowed) {
                            showMessage(context,message);
                            FirebaseMessagingService.isShowed=true;
                        }

                    }


                    // The message is stored either way; an insert failure is only printed, and
                    // true is still returned.
                    try {
                        dbHelper.insert_message(id, tpyId, text, sourceId, fullName, className, isNew, 0, date, isDeleted);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return true;
            }
            // Records the topic for the given tpy and subscribes the device to the Firebase topic
            // of that name.
            if (message.getData().get("fcmtype").equals("add_topic")) {
                int tpyid = Integer.parseInt(message.getData().get("tpy_id"));
                int topicID = Integer.parseInt(message.getData().get("id"));
                String topicName = message.getData().get("topic");
                dbHelper.insert_mytopics(topicID, tpyid, topicName);
                FirebaseMessaging.getInstance().subscribeToTopic(topicName);
            }
            if (message.getData().get("fcmtype").equals("remove_topic")) {
                SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
                String tpyid = message.getData().get("tpy_id");

                String topicID = message.getData().get("id");
                String topicName = message.getData().get("topic");
                // Checks whether any other tpy still holds the topic. The device unsubscribes only
                // when none does and StudentDB.useTopic is false. For example, tpy 5 leaving topic
                // 9 while tpy 7 keeps it leaves the subscription in place. This tpy's row is
                // deleted in every case.
                Cursor cursor = db.rawQuery("select  topic from mytopics WHERE tpyid != ?" +
                        " and topicid = ?", new String[]{tpyid, topicID});
                if (!cursor.moveToFirst() && !StudentDB.useTopic(context, Integer.parseInt(topicID))) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);
                }
                db.execSQL("delete from mytopics where tpyid = ? and topicid = ?", new Object[]{tpyid, topicID});
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Builds a chat notification that opens ChatActivity for the sender; SINGLE_TOP with CLEAR_TOP
     * reuses a ChatActivity already in the task instead of stacking another.
     */
    private static void showMessage(Context mContext,RemoteMessage remoteMessage){
        final Intent intent = new Intent(mContext, ChatActivity.class);
        String personId = remoteMessage.getData().get("sourceid");
        String fullName = remoteMessage.getData().get("fullName");
        String className = remoteMessage.getData().get("classname");
        String tpyId = remoteMessage.getData().get("tpyid");
        // sourceid must parse as an int, since it also becomes the notification id.
        int sourceId = Integer.parseInt(personId);


        intent.putExtra("user_id", personId);
        intent.putExtra("user_name", fullName);
        intent.putExtra("class_name", className);
        intent.putExtra("tpyid", tpyId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // The request code is the current time in seconds cast to int, so intents built in
        // different seconds get distinct PendingIntents.
        final int requestID = (int) (System.currentTimeMillis() / 1000);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, requestID, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext,"nt_id");
        mBuilder.setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(remoteMessage.getData().get("fullName"))
                .setContentText(remoteMessage.getData().get("text"))
                .setContentIntent(pendingIntent)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.RED, 3000, 3000);
        // Sound is added only when the message-sound setting is on; vibration and lights apply
        // regardless.
        if(SettingActivity.msgSound)
            mBuilder.setSound(sound);


        // Because the sender's id is the notification id, a newer message from the same sender
        // replaces that sender's earlier notification.
        notificationManager.notify(sourceId, mBuilder.build());
    }

    /**
     * Builds a notification that opens NotificationActivity with the notification's fields as
     * string extras.
     */
    private static void showNotification(Context mContext, String title, String body, String date, String source, String destination, String imagenumber, String nID) {
        Intent intent = new Intent(mContext, NotificationActivity.class);

        intent.putExtra("title", title);
        intent.putExtra("content", body);
        intent.putExtra("date", date);
        intent.putExtra("destination", source);
        intent.putExtra("source", destination);
        intent.putExtra("imagenumber", imagenumber);
        intent.putExtra("id", nID);

        final int requestID = (int) (System.currentTimeMillis() / 1000);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, requestID, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "nt_id")
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.RED, 3000, 3000)
                .setColor(Color.RED);
        // Sound depends on the separate notification-sound setting.
        if (SettingActivity.notiSound)
            notificationBuilder.setSound(sound);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Seconds since the epoch reduced modulo Integer.MAX_VALUE fit an int. For example,
        // 4,000,000,000 s becomes 4,000,000,000 − 2,147,483,647 = 1,852,516,353. Calls in
        // different seconds get different ids, so these notifications stack.
        int notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
