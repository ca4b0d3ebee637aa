/*
 * Turns one incoming Firebase data message into stored student records and, where needed, a system
 * notification. A caller builds it from a Context and a RemoteMessage. It then calls
 * checkTokenType for messages that carry a JSON payload and a numeric type, or checkTopicType for
 * topic broadcasts marked with fcmtype "notification". checkTokenType uses the type to pick among
 * topic subscription changes, ratings and behaviors, chat messages, marks, absences and vacations;
 * it saves each model and posts a notification through the payload-carrying showNotification
 * overload. checkTopicType writes one Notification row per local student following the topic in
 * batched DBFlow transactions, and posts at most one notification through the overload that opens
 * NotificationShowActivity. Both methods catch every exception, log it through Tools.logCrash and
 * return their flag.
 */
package iq.alkafeel.smartschools.student.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;

import iq.alkafeel.smartschools.LockActivity;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.staff.SettingActivity;
import iq.alkafeel.smartschools.student.activities.NotificationShowActivity;
import iq.alkafeel.smartschools.student.model.Absence;
import iq.alkafeel.smartschools.student.model.Article;
import iq.alkafeel.smartschools.student.model.ArticleCat;
import iq.alkafeel.smartschools.student.model.Behavior;
import iq.alkafeel.smartschools.student.model.Course;
import iq.alkafeel.smartschools.student.model.Mark;
import iq.alkafeel.smartschools.student.model.MarkType;
import iq.alkafeel.smartschools.student.model.Message;
import iq.alkafeel.smartschools.student.model.Notification;
import iq.alkafeel.smartschools.student.model.Rating;
import iq.alkafeel.smartschools.student.model.Topic;
import iq.alkafeel.smartschools.student.model.Topic_Table;
import iq.alkafeel.smartschools.student.model.Vacation;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.firebase.FirebaseMessagingService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FireBaseMessageChecker {
    /**
     * Negative codes for topic membership changes, so they can share the switch in checkTokenType
     * with the record types 1 to 5 without clashing.
     */
    private static final int TYPE_ADD_TOPIC = -1;
    private static final int TYPE_REMOVE_TOPIC = -2;

    /**
     * Both check methods read only this message. The context serves database lookups, local
     * broadcasts, settings and the notification manager.
     */
    private RemoteMessage remoteMessage;
    private Context context;

    /**
     * Stores the arguments as given; nothing is parsed until one of the check methods runs.
     */
    public FireBaseMessageChecker(Context _context, RemoteMessage _remoteMessage){
        context = _context;
        remoteMessage = _remoteMessage;
    }

    /**
     * parse article json object
     *
     * @param object the item object
     * @return article model
     * @throws JSONException
     */
    public static Article parseArticle(JSONObject object) throws JSONException {

        // The keys id, title, date, views, imgs and cats are required: a missing one makes its
        // getter throw JSONException, which the caller must handle.
        int id = object.getInt("id");
        String title = object.getString("title");
        // isNull is true both for an absent key and for JSON null, so either case leaves imageUrl
        // null.
        String imageUrl = object.isNull("image") ? null : object.getString("image");
        long time = object.getLong("date");
        int views = object.getInt("views");
        String video = null;

        // video stays null unless the key is present with a non-null value.
        if (!object.isNull("video")) {
            if (!object.isNull("video"))
                video = object.getString("video");
        }

        // Optional: an absent or null youtube_id gives null.
        String youtubeId = object.has("youtube_id") && !object.isNull("youtube_id") ?
                object.getString("youtube_id") : null;

        // Copies each image entry in order, so ["a.jpg","b.jpg"] gives a list of two; an empty
        // array gives an empty list.
        JSONArray jImages = object.getJSONArray("imgs");
        ArrayList<String> images = new ArrayList<>();
        for (int h = 0; h < jImages.length(); h++) {
            images.add(jImages.getString(h));
        }

        // Each category object must carry an integer id and a title string.
        JSONArray jCats = object.getJSONArray("cats");
        List<ArticleCat> cats = new ArrayList<>();
        for (int h = 0; h < jCats.length(); h++) {
            JSONObject cat = jCats.getJSONObject(h);
            cats.add(new ArticleCat(cat.getInt("id"), cat.getString("title")));
        }

        // Images and categories are not constructor arguments, so they are attached through
        // setters afterwards.
        Article article = new Article(id, title, null, time, imageUrl, views, video, youtubeId, false);
        article.setImages(images);
        article.setCats(cats);

        return article;
    }

    /**
     * parse absence json object
     *
     * @param r      the absence json object
     * @param spy_id the spy id
     * @return absence instance
     * @throws JSONException
     */
    private Absence parseAbsence(JSONObject r, int spy_id) throws JSONException {
        // The spy id is not in the JSON; the caller passes the one read from the outer payload,
        // which ties the absence to that student. The from, to and date values are read as longs.
        int id = r.getInt("id");
        String details = r.getString("details");
        long from = r.getLong("from");
        long to = r.getLong("to");
        long date = r.getLong("date");

        return new Absence(id, details, from, to, spy_id, date);
    }

    /**
     * parse vacation json object
     *
     * @param r      the vacation json object
     * @param spy_id the spy id
     * @return vacation instance
     * @throws JSONException
     */
    private Vacation parseVacation(JSONObject r, int spy_id) throws JSONException {
        // Reads the same five keys as parseAbsence and likewise binds the record to the caller's
        // spy id.
        int id = r.getInt("id");
        String details = r.getString("details");
        long from = r.getLong("from");
        long to = r.getLong("to");
        long date = r.getLong("date");

        return new Vacation(id, details, from, to, spy_id, date);
    }

    /**
     * parse message json object
     *
     * @param o      the message json object
     * @param spy_id the message related student
     * @return message instance
     * @throws JSONException
     */
    private Message parseMessage(JSONObject o, int spy_id) throws JSONException {
        // Keys are read as spelled, including tpyid for the type id, and all nine are required.
        int local_id = o.getInt("id");
        int source_id = o.getInt("sourceid");
        int destination_id = o.getInt("destid");
        int type_id = o.getInt("tpyid");
        String source_name = o.getString("name");
        String text = o.getString("text");
        int year_id = o.getInt("yearid");
        long date = o.getLong("date");
        // Only the integer 1 marks the message deleted; any other value keeps it.
        boolean isDeleted = o.getInt("isdeleted") == 1;

        // Created unseen; checkTokenType later decides whether it is marked seen or linked to a
        // notification.
        Message msg = new Message(local_id, source_id, destination_id, type_id, source_name, year_id, false, date, spy_id, text);
        msg.setDeleted(isDeleted);
        return msg;
    }

    /**
     * Reads the JSON string under the data key "payload" and the record type under the data key
     * "type". It then stores or removes the matching models for the student whose spyId the
     * payload names. The returned flag is false on every path.
     */
    public boolean checkTokenType(){

        boolean showedNotification = false;

        String payload = remoteMessage.getData().get("payload");
        // Declared before the try so the catch can put it in the crash log; it stays 0 when
        // parsing fails before spyId is read.
        int spyId = 0;

        try {

            JSONObject data = new JSONObject(payload);

            // Every payload must carry spyId, the topic cases included, or the whole message is
            // dropped in the catch.
            spyId = data.getInt("spyId");
            // The type comes from the message data, not from the payload. Integer.decode turns "5"
            // into 5 and "-1" into TYPE_ADD_TOPIC; a missing key throws and ends in the catch.
            int type = Integer.decode(remoteMessage.getData().get("type"));

            // A type with no case below stores nothing and shows nothing.
            switch (type){

                case TYPE_ADD_TOPIC: {

                    // The subscription is made before the person check, so the device joins the
                    // topic even when no Topic row is saved.
                    FirebaseMessaging.getInstance().subscribeToTopic(data.getString("topic"));
                    int personId = data.getInt("person_id");
                    // Only a person already in the local database gets a Topic row; for anyone
                    // else the case ends here.
                    if (DataBase.getInstance(context).getPerson(personId) == null) break;
                    int local_id = data.getInt("id");
                    String name = data.getString("name");
                    String topic = data.getString("topic");
                    int year_id = data.getInt("year_id");
                    Topic topicInstance = new Topic(local_id, name, topic, personId, year_id);
                    // DBFlow save inserts a new row or updates the existing one with the same
                    // primary key.
                    topicInstance.save();

                }break;

                case TYPE_REMOVE_TOPIC: {
                    int local_id = data.getInt("id");
                    String name = data.getString("name");
                    String topic = data.getString("topic");
                    int person_id = data.getInt("person_id");
                    int year_id = data.getInt("year_id");
                    // The Topic is built from the same payload fields as in the add case and
                    // handed, with the person id, to Topic.unSubscribeFromMyTopics.
                    Topic topicInstance = new Topic(local_id, name, topic, person_id, year_id);
                    Topic.unSubscribeFromMyTopics(context, data.getInt("person_id"), topicInstance);

                }break;

                case 1: {

                    // These flags let a payload carrying a rating, a behavior or both raise a
                    // single notification.
                    boolean rating_added = false;
                    boolean behavior_added = false;

                    // The rating object is optional. When present, its id, date and rating text
                    // are stored as an unseen Rating for spyId.
                    if (data.has("rating")) {
                        if (data.get("rating") != null) {
                            JSONObject rating = data.getJSONObject("rating");
                            int id = rating.getInt("id");
                            long date = rating.getLong("date");
                            String ratingStr = rating.getString("rating");
                            Rating r = new Rating(id, spyId, date, ratingStr);
                            r.setSeen(false);
                            r.save();
                            rating_added = true;
                        }
                    }

                    // Handled like the rating, reading the text from the behavior object's own
                    // behavior key.
                    if (data.has("behavior")) {
                        if (data.get("behavior") != null) {
                            JSONObject behavior = data.getJSONObject("behavior");
                            int id = behavior.getInt("id");
                            long date = behavior.getLong("date");
                            String title = behavior.getString("behavior");
                            Behavior b = new Behavior(id, spyId, date, title);
                            b.setSeen(false);
                            b.save();
                            behavior_added = true;
                        }
                    }

                    // Nothing is shown when the payload held neither object.
                    if (rating_added || behavior_added)
                        showNotification("تم اضافة تقييم", "", type, payload, R.drawable.ic_nav_info);

                }break;

                case 5: {

                    // In the chat message case, the payload itself is the message object.
                    Message m = parseMessage(data, spyId);

                    // A deletion notice removes the stored message and raises no notification.
                    if (m.isDeleted()) {
                        m.delete();
                        break;
                    }

                    // The broadcast action is the sender's id as text, so only a receiver
                    // registered for that sender gets it; sourceid 42 gives action "42".
                    Intent intent = new Intent(String.valueOf(m.getSourceId()));
                    intent.putExtra("msg", m);
                    boolean sent = LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                    // sendBroadcast returns false when no receiver matched, so no open screen took
                    // the message. A notification is posted instead and its id is kept on the
                    // message.
                    if (!sent) {
                        int nId = showNotification("رسالة جديدة: " + m.getName(), m.getText(), type, payload, R.drawable.ic_nav_messaging);
                        m.setNotificationId(nId);
                    } else{
                        // A receiver took the message, so it is stored as already seen and without
                        // a notification.
                        m.setSeen(true);
                    }
                    // Saved after the seen flag or notification id is set, so the stored row
                    // carries it.
                    m.save();

                }break;

                case 2: {

                    // Inside this payload, "type" is the mark type id, unrelated to the message
                    // type used by the switch.
                    int type_id = data.getInt("type");
                    String type_name = data.getString("typeName");
                    int month = data.getInt("month");
                    String month_name = data.getString("monthName");
                    MarkType markType = new MarkType(type_id, type_name, month, month_name);
                    int course_id = data.getInt("courseid");
                    String course_name = data.getString("coursename");
                    Course course = new Course(course_id, course_name, spyId);
                    long date = data.getLong("date");

                    // The course row is inserted only when absent, so an existing course keeps its
                    // stored values.
                    if (!course.exists()) course.insert();

                    int mark_id = data.getInt("markid");
                    String mark_m = data.getString("mark");

                    // The mark keeps the mark type and course objects built above, along with
                    // spyId and the date.
                    Mark m = new Mark(mark_id, mark_m, markType, course, spyId, date);
                    m.save();

                    showNotification("تم اضافة درجة", m.toString(), type, payload, R.drawable.ic_nav_marks);

                }break;

                case 3: {

                    // Absence and vacation payloads are flat objects holding the fields their
                    // parsers read.
                    Absence a = parseAbsence(data, spyId);
                    a.save();
                    showNotification("تم اضافة غياب", a.toString(), type, payload, R.drawable.ic_nav_absences);
                }break;

                case 4: {

                    Vacation vacation = parseVacation(data, spyId);
                    vacation.save();
                    showNotification("تم اضافة اجازة", vacation.toString(), type, payload, R.drawable.ic_nav_vacations);

                }break;
            }

        } catch (Exception e) {
            // Any failure, JSON or database, ends the whole message here; records saved before the
            // failure stay saved.
            e.printStackTrace();

            // The log text joins the spy id, the raw payload and the exception message, so a crash
            // report shows which message failed.
            String err = "checkTokenType spy:" + spyId + '\n' + payload + '\n' + e.getMessage();
            iq.alkafeel.smartschools.utils.Tools.logCrash(new Exception(err, e.getCause()));
        }
        return showedNotification;
    }

    /**
     * Handles only data messages whose fcmtype is "notification"; every other message leaves the
     * flag false. For each local student whose person follows the topic, it builds a Notification,
     * then saves or deletes the rows in batches.
     */
    public boolean checkTopicType(){
        boolean showedNotification = false;
        try {

            // Checking for null before calling equals keeps a message without fcmtype from
            // throwing.
            if (remoteMessage.getData().get("fcmtype") != null && remoteMessage.getData().get("fcmtype").equals("notification")) {
                // Each parseInt or parseLong below throws on a missing or non-numeric field, which
                // drops the whole message into the catch with nothing saved.
                int id = Integer.parseInt(remoteMessage.getData().get("id"));
                int type_id = Integer.parseInt(remoteMessage.getData().get("tpyid"));
                int year_id = Integer.parseInt(remoteMessage.getData().get("yearid"));
                int topic_id = Integer.parseInt(remoteMessage.getData().get("topicid"));
                String source_name = remoteMessage.getData().get("title");
                String text = remoteMessage.getData().get("message");
                // trimmed is true for "true" in any letter case or for "1"; "yes", "0" or an
                // absent key leave it false.
                boolean trimmed = false;
                if (remoteMessage.getData().containsKey("trimmed")){
                    if (remoteMessage.getData().get("trimmed") != null){
                        if ((Boolean.parseBoolean(remoteMessage.getData().get("trimmed"))) || remoteMessage.getData().get("trimmed").equals("1")){
                            trimmed = true;
                        }
                    }
                }
                // Here the "type" key is the group id, stored apart from the type id read from
                // tpyid.
                int group_id = Integer.parseInt(remoteMessage.getData().get("type"));
                long date = Long.parseLong(remoteMessage.getData().get("date"));
                String destination = remoteMessage.getData().get("destination");
                int is_deleted = Integer.parseInt(remoteMessage.getData().get("isdeleted"));
                String source_type = remoteMessage.getData().get("source");
                // Only whether the count is above zero is kept, as has_images.
                int image_number = Integer.parseInt(remoteMessage.getData().get("imagenumber"));

                // Selects the distinct person ids of stored topics with this id, so a person with
                // several matching Topic rows yields one notification row.
                FlowCursor cursor = SQLite.select(Topic_Table.personId.distinct()).from(Topic.class).where(Topic_Table.id.eq(topic_id)).query();

                List<Notification> notifications = new ArrayList<>();
                List<Notification> deleted_notifications = new ArrayList<>();

                DataBase db = DataBase.getInstance(context);

                if (cursor != null) {
                    while (cursor.moveToNext()){

                        // Maps the person and year to a local student. A result of 0 means there
                        // is none for that year, and the person is skipped.
                        int spyId = db.getSpyIdByPersonId(cursor.getInt(0), year_id);
                        if (spyId == 0) continue;
                        // The date is passed for both date arguments.
                        Notification n = new Notification(
                                id,
                                source_name,
                                text,
                                topic_id,
                                destination,
                                type_id,
                                source_type,
                                year_id,
                                date,
                                date,
                                spyId,
                                group_id,
                                false);
                        n.setHas_images(image_number > 0);
                        n.setTrimmed(trimmed);
                        // Rows flagged deleted are collected for removal and never shown.
                        if (is_deleted == 1)
                            deleted_notifications.add(n);
                        else {
                            // This static flag is shared with FirebaseMessagingService. Once it is
                            // set, later rows in this loop are stored silently, so one broadcast
                            // reaching two students raises one notification. Nothing here sets the
                            // flag back to false.
                            if (!FirebaseMessagingService.isShowed) {
                                FirebaseMessagingService.isShowed = true;
                                // The id and the row's type go to the overload that opens
                                // NotificationShowActivity; a type of 2 picks a different small
                                // icon.
                                showNotification(source_name, text, id, n.getType(), spyId);
                            }
                            notifications.add(n);
                        }
                    }
                    // Closed after the loop; the batch writes below run even when both lists are
                    // empty.
                    cursor.close();
                    // True only when a row was made for a local student; otherwise the caller
                    // passes the message on to the teacher side.
                    showedNotification = !notifications.isEmpty() || !deleted_notifications.isEmpty();
                } else {
                    showedNotification = false;
                }

                // All new rows go in one save transaction and all deleted ones in one delete
                // transaction, rather than one write per row.
                FastStoreModelTransaction<Notification> fastStoreModelTransaction = FastStoreModelTransaction
                        .saveBuilder(FlowManager.getModelAdapter(Notification.class))
                        .addAll(notifications)
                        .build();
                FastStoreModelTransaction<Notification> fastDeleteModelTransaction = FastStoreModelTransaction
                        .deleteBuilder(FlowManager.getModelAdapter(Notification.class))
                        .addAll(deleted_notifications)
                        .build();
                // Both transactions run on the StudentDB writable database, saves first and
                // deletes second.
                DatabaseWrapper wrapper = FlowManager.getWritableDatabase(StudentDB.class);
                fastStoreModelTransaction.execute(wrapper);
                fastDeleteModelTransaction.execute(wrapper);
            }

        } catch (Exception e) {
            // Any failure is logged and the method returns the flag as set so far, which is false
            // if the failure came before the rows were counted.
            iq.alkafeel.smartschools.utils.Tools.logCrash(e);
            e.printStackTrace();
        }

        return showedNotification;
    }

    /**
     * Send notification with remote message info
     *
     * @param _title   title
     * @param body      body
     * @param id        the notification id
     * @param type      the notification type
     * @param spyId     the spy id
     */
    private void showNotification(String _title, String body, int id, int type, int spyId) {
        // Opens NotificationShowActivity with the notification id and spy id as extras.
        Intent intent = new Intent(context, NotificationShowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt("spy_id", spyId);
        intent.putExtras(bundle);
        // The request code is the time in milliseconds, so a second notification within the same
        // second gets its own pending intent with its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_ONE_SHOT);

        // On Android 8 and later a notification appears only if a channel with this id has been
        // created.
        String channelId = "nt_id";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(type == 2 ?
                        R.drawable.ic_nav_noti : R.drawable.ic_nav_noti2)
                .setContentTitle(_title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // setDefaults replaces the earlier value. With sound enabled the result is sound,
        // vibration and lights; otherwise it is vibration only.
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        if (SettingActivity.getSetting(context).notiSound)
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE
                    | NotificationCompat.DEFAULT_LIGHTS);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification id is the epoch time in seconds reduced modulo Integer.MAX_VALUE:
        // 5,000,000,000,999 ms gives 5,000,000,000 s and then 705,032,706. Two notifications
        // posted in the same second share an id, and the second replaces the first.
        int notificationId = (int) (((new Date()).getTime() / 1000L) % Integer.MAX_VALUE);
        // Without a notification manager, nothing is posted and no error is raised.
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Posts a notification that opens LockActivity carrying the record type and the unchanged
     * payload. It returns the id it used so the caller can keep it, as the message case does.
     */
    private int showNotification (String _title, String body, int type, String payload, int icon){

        Intent notificationIntent = new Intent(context, LockActivity.class);
        notificationIntent.putExtra("type", type);
        notificationIntent.putExtra("fromNotification", 1);
        notificationIntent.putExtra("payload", payload);
        // milliseconds, as above, so that each notification keeps its own payload
        PendingIntent pendingIntent = PendingIntent.getActivity(context,(int) System.currentTimeMillis(),
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = "nt_id";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(icon)
                .setContentTitle(_title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Grouped under "messages" so these notifications can bundle together on the device.
        notificationBuilder.setGroup("messages");
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        // DEFAULT_ALL adds sound and lights to vibration when the sound setting is on; otherwise
        // vibration alone remains.
        if (SettingActivity.getSetting(context).notiSound)
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the same seconds-based id as the other overload.
        int notificationId = (int) (((new Date()).getTime() / 1000L) % Integer.MAX_VALUE);
        if (notificationManager != null) {
            // The tag adds the type, so each tag and id pair is unique per type per second. A mark
            // and an absence in the same second both show, while two marks in that second collapse
            // into one.
            notificationManager.notify("iq.alkafeel.smartschools.sampleschool." + type, notificationId, notificationBuilder.build());
        }

        // Only the numeric id is returned; cancelling the notification later also needs the tag
        // built from the same type.
        return notificationId;
    }
}
