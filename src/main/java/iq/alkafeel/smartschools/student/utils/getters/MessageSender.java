/*
 * Sends one message to a contact on a background thread and returns the server status with the
 * locally stored copy of the sent message. doInBackground posts the contact's tpy, the sending
 * person's id and code, the text and the spy id. When the status is accepted, the "message" object
 * goes through the static parse, which builds a Message flagged as seen and saves it. A null
 * result means there was no response text or a JSON error.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;

import iq.alkafeel.smartschools.model.Person;
import iq.alkafeel.smartschools.student.model.Contact;
import iq.alkafeel.smartschools.student.model.ListResponse;
import iq.alkafeel.smartschools.student.model.Message;
import iq.alkafeel.smartschools.student.model.MessageSendResponse;
import iq.alkafeel.smartschools.student.model.ResponseStatus;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSender extends AsyncTask<Void, Void, MessageSendResponse> {

    private Contact contact;
    private Person person;
    private String text;
    private int spyId;

    public MessageSender(Contact contact, Person person, String text, int spyId) {
        super();
        this.contact = contact;
        this.person = person;
        this.text = text;
        this.spyId = spyId;
    }

    @Override
    protected MessageSendResponse doInBackground(Void... voids) {

        try {
            // Waits 100 ms before sending; an interrupt is only printed, and the request still
            // goes out.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("tpy", String.valueOf(contact.getTpy()));
        params.put("person", String.valueOf(person.getId()));
        params.put("text", text);
        params.put("spy", String.valueOf(spyId));
        params.put("code", person.getCode());

        String json = RequestHandler.request("https://app.example/mobile//student/messages/send", params);

        if (json == null) return null;

        try {
            JSONObject object = new JSONObject(json);

            ResponseStatus status = ResponseStatus.responseStatus(object.getJSONObject("status"));

            // A rejected status gives the status with a null message rather than null, so the
            // caller can tell a refusal apart from a failed request or bad JSON.
            if (!ListResponse.handleStatus(status)) return new MessageSendResponse(status, null);

            Message message = MessageSender.parse(object.getJSONObject("message"), spyId);

            return new MessageSendResponse(status, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a Message from one JSON object and saves it, with the seen flag fixed to true. save()
     * runs only if every key was read; a missing or mistyped key is printed and returns null
     * without saving anything.
     */
    public static Message parse(JSONObject c, int spyId) {
        Message message = null;
        try {

            int myId = c.getInt("id");
            int sourceid = c.getInt("sourceid");
            int destid = c.getInt("destid");
            int tpyId = c.getInt("tpyid");
            String name = c.getString("name");
            String image = c.getString("image");
            String text = c.getString("text");
            int yearid = c.getInt("yearid");
            long date = c.getLong("date");

            message = new Message(myId, sourceid, destid, tpyId, name, yearid, true, date, spyId, text);

            message.save();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
}
