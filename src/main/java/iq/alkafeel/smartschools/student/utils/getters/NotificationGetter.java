/*
 * Fetches one notification by id for a spy, stores it locally as seen and returns it.
 * doInBackground sends the id, the spy id and the spy person's code. When the status is accepted,
 * it passes the "notification" object to the static parse. Any failure (no response, a rejected
 * status or an exception) yields null, so the result alone does not tell them apart.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;

import iq.alkafeel.smartschools.model.Spy;
import iq.alkafeel.smartschools.student.model.ListResponse;
import iq.alkafeel.smartschools.student.model.Notification;
import iq.alkafeel.smartschools.student.model.ResponseStatus;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class NotificationGetter extends AsyncTask<Void, Void, Notification> {

    private Spy spy;
    private int id;

    public NotificationGetter(int id, Spy spy) {
        this.id = id;
        this.spy = spy;
    }

    /**
     * Builds a Notification from one JSON object. The "date" value goes in as the display date and
     * "u_date" as the update stamp. The notification is marked seen and saved. Any exception is
     * logged and the method returns null, or the built object when only the save threw.
     */
    public static Notification parse(JSONObject object, int spyId) {
        Notification notification = null;

        try {
            int id = object.getInt("id");
            String title = object.getString("title");
            String message = object.getString("message");
            int year_id = object.getInt("yearid");
            int sender_tpy = object.getInt("sender_tpy");

            int topic_id = object.getInt("topicid");
            String topic = object.getString("topic");

            int notification_type = object.getInt("type");
            String sender = object.getString("sender");

            long date = object.getLong("u_date");
            long c_date = object.getLong("c_date");
            long fake = object.getLong("date");
            String images_array = object.getString("images");

            notification = new Notification(id, title, message, topic_id, topic, sender_tpy, sender, year_id, fake, date, spyId, notification_type, false);
            notification.setTrimmed(false);
            // The images string is split on "##" unless it is empty or the literal text "null";
            // for example "a.jpg##b.jpg" gives two entries and sets has_images.
            if (images_array != null && !images_array.isEmpty() && !images_array.equals("null")) {
                notification.setImagesArray(images_array.split("##"));
                notification.setHas_images(true);
            }

            notification.setSeen(true);
            notification.save();
        } catch (Exception e) {
            Tools.logCrash(e);
        }

        return notification;
    }

    @Override
    protected Notification doInBackground(Void... voids) {

        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("spy", String.valueOf(spy.getId()));
        params.put("code", spy.getPerson().getCode());

        String json = RequestHandler.request("https://app.example/mobile//student/notifications/get", params);


        if (json == null) {

            return null;
        }


        try {
            JSONObject object = new JSONObject(json);
            ResponseStatus status = ResponseStatus.responseStatus(object.getJSONObject("status"));

            // A rejected status returns null here, unlike the list getters, which return the
            // status to the caller.
            if (!ListResponse.handleStatus(status)) return null;

            return NotificationGetter.parse(object.getJSONObject("notification"), spy.getId());
        } catch (Exception e) {
            e.printStackTrace();
            // The logged exception carries the spy id, the notification id and the raw response
            // text, and takes the caught exception's cause rather than the exception itself.
            Tools.logCrash(new Exception("spyId:" + spy.getId() + " id:" + id + "\n- json :" + json + "\n" + e.getMessage(), e.getCause()));
        }

        return null;
    }
}
