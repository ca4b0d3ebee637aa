/*
 * Loads one page of a spy's notifications and keeps the local Notification table in step with it.
 * doInBackground sends the page number and spy id, then hands the "list" array to the static parse
 * and wraps the result with the requested page and the server's total_pages. parse deletes
 * notifications flagged as deleted and inserts new ones. For existing ones it first resets the
 * seen flag when u_date changed, then overwrites the content columns. A null result means no
 * response or a JSON error; a rejected status returns the status with a null list and zero pages.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import iq.alkafeel.smartschools.student.model.ListResponse;
import iq.alkafeel.smartschools.student.model.Notification;
import iq.alkafeel.smartschools.student.model.Notification_Table;
import iq.alkafeel.smartschools.student.model.ResponseStatus;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsGetter extends AsyncTask<Void, Void, ListResponse<Notification>> {

    /**
     * page is sent to the server and echoed back as the current page; it is not checked against
     * total_pages.
     */
    private int page;
    private int spyId;


    public NotificationsGetter(int page, int spyId) {
        this.page = page;
        this.spyId = spyId;
    }


    /**
     * Writes go through the database that holds the Notification table, one statement per element
     * rather than a batch. Any exception ends the loop, and the notifications gathered so far are
     * returned.
     */
    public static List<Notification> parse(JSONArray array, int spyId) {
        List<Notification> notifications = new ArrayList<>();

        DatabaseWrapper wrapper = FlowManager.getWritableDatabaseForTable(Notification.class);

        try {
            for (int i = 0; i < array.length(); i++) {

                Notification notification;
                JSONObject c = array.getJSONObject(i);

                int id = c.getInt("id");
                String title = c.getString("title");
                String message = c.getString("message");
                int year_id = c.getInt("yearid");
                int sender_tpy = c.getInt("sender_tpy");

                int topic_id = c.getInt("topicid");
                String topic = c.getString("topic");

                int notification_type = c.getInt("type");
                String sender = c.getString("sender");

                long date = c.getLong("u_date");
                long c_date = c.getLong("c_date");
                long fake = c.getLong("date");
                String images_array = c.getString("images");
                int is_deleted = c.getInt("isdeleted");


                // Each notification starts unseen and untrimmed, and a new row is saved in that
                // state. "date" becomes the stored display date and "u_date" the update stamp
                // compared below.
                notification = new Notification(id, title, message, topic_id, topic, sender_tpy, sender, year_id, fake, date, spyId, notification_type, false);

                notification.setTrimmed(false);

                // Deleted notifications are removed locally and kept out of the result; delete()
                // uses the model's own database access, not wrapper.
                if (is_deleted == 1) {

                    notification.delete();


                } else {
                    // The image list is set before the save so that new rows store it; the update
                    // for existing rows below does not touch image columns.
                    if (images_array != null && !images_array.isEmpty() && !images_array.equals("null")) {
                        notification.setImagesArray(images_array.split("##"));
                        notification.setHas_images(true);
                    }
                    notifications.add(notification);

                    // Each kept notification's id and the spy id go to the crash log as a
                    // breadcrumb before the database write.
                    Tools.crashlyticsLog("notificationID:" + notification.getId() + "  ,spyId:" + spyId);
                    if (!notification.exists()) {

                        notification.save(wrapper);

                    } else {
                        // Seen is reset to false only where u_date moved, so a changed
                        // notification shows as unread again and an unchanged one keeps its state.
                        SQLite.update(Notification.class).set(Notification_Table.seen.eq(false))
                                .where(Notification_Table.id.eq(id)).and(Notification_Table.u_date.notEq(date)).execute(wrapper);
                        // This must run after the seen reset: once u_date holds the new value, the
                        // comparison there can no longer see the change. For example, stored
                        // u_date 100 and server 120 sets seen to false and then rewrites the row;
                        // stored 120 and server 120 leaves seen as it was.
                        SQLite.update(Notification.class).set(
                                Notification_Table.title.eq(title),
                                Notification_Table.message.eq(message),
                                Notification_Table.topicId.eq(topic_id),
                                Notification_Table.topicName.eq(topic),

                                Notification_Table.tpyId.eq(sender_tpy),
                                Notification_Table.name.eq(sender),

                                Notification_Table.yearId.eq(year_id),
                                Notification_Table.date.eq(fake),
                                Notification_Table.u_date.eq(date),

                                Notification_Table.type.eq(notification_type)

                        ).where(Notification_Table.id.eq(id)).execute(wrapper);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Tools.logCrash(e);
        }

        return notifications;
    }

    @Override
    protected ListResponse<Notification> doInBackground(Void... voids) {


        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("spy_id", String.valueOf(spyId));

        String json = RequestHandler.request("https://app.example/mobile//student/notifications", params);

        if (json == null) return null;

        try {

            JSONObject object = new JSONObject(json);
            ResponseStatus status = ResponseStatus.responseStatus(object.getJSONObject("status"));

            if (!ListResponse.handleStatus(status)) return new ListResponse<>(status, 0, 0, null);

            // total_pages is required. Without it a JSONException is thrown before parse runs, and
            // the task returns null.
            int totalPages = object.getInt("total_pages");
            int currentPage = page;

            List<Notification> notifications = NotificationsGetter.parse(object.getJSONArray("list"), spyId);

            return new ListResponse<>(status, currentPage, totalPages, notifications);

        } catch (JSONException e) {

            e.printStackTrace();

        }

        return null;
    }

}
