/*
 * Loads messages for one contact type from a last_id the caller passes, together with the
 * contact's details, and keeps the local Message table in step. doInBackground sends last_id, the
 * spy id, the spy person's code and tpy_id. It rebuilds an optional Contact from the response and
 * passes the "messages" array to the static parse. parse saves the live messages in one batch,
 * deletes those the server flags as deleted and returns only the live ones. The result pairs the
 * contact, which may be null, with that list; a null result means no response or a JSON error.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;
import android.support.v4.util.Pair;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;

import iq.alkafeel.smartschools.model.Spy;
import iq.alkafeel.smartschools.student.model.Contact;
import iq.alkafeel.smartschools.student.model.ListResponse;
import iq.alkafeel.smartschools.student.model.Message;
import iq.alkafeel.smartschools.student.model.Response;
import iq.alkafeel.smartschools.student.model.ResponseStatus;
import iq.alkafeel.smartschools.student.utils.StudentDB;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesGetter extends AsyncTask<Void, Void, Response<Pair<Contact, List<Message>>>> {

    private int lastId;
    private Spy spy;
    private int tpyId;

    public MessagesGetter(int lastId, Spy spy, int tpyId) {
        super();
        this.lastId = lastId;
        this.spy = spy;
        this.tpyId = tpyId;
    }

    @Override
    protected Response<Pair<Contact, List<Message>>> doInBackground(Void... voids) {

        try {
            // Pauses 500 ms before the request; an interrupt is printed and otherwise ignored.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("last_id", String.valueOf(lastId));
        params.put("spy", String.valueOf(spy.getId()));
        params.put("code", spy.getPerson().getCode());
        params.put("tpy_id", String.valueOf(tpyId));

        String json = RequestHandler.request("https://app.example/mobile//student/messages/get", params);

        if (json == null) return null;

        try {
            JSONObject object = new JSONObject(json);

            ResponseStatus status = ResponseStatus.responseStatus(object.getJSONObject("status"));

            // On a rejected status the caller gets the status with a null payload instead of a
            // pair.
            if (!ListResponse.handleStatus(status)) return new Response<>(status, null);

            Contact contact = null;

            // The contact block is optional, and without it the pair's first element is null.
            // can_message counts as true only for the integer 1. The local tpyId shadows the
            // field; the request has already used the field's value.
            if (object.has("contact")) {
                JSONObject c = object.getJSONObject("contact");

                int tpyId = c.getInt("tpyid");
                int personId = c.getInt("personid");
                String aliasname = c.getString("aliasname");
                String image = c.getString("image");
                boolean can_message = c.getInt("can_message") == 1;

                contact = new Contact(tpyId, personId, aliasname, image, spy.getId(), can_message);
            }

            List<Message> messages = parse(object.getJSONArray("messages"), spy.getId());

            return new Response<>(status, new Pair<>(contact, messages));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Each element becomes a Message whose seen flag is seen == 1, stamped with spyId. Elements
     * with isdeleted == 1 are deleted from the database at once and left out of the result. All
     * others are added to a save batch, which inserts or updates, and to the returned list. A
     * JSONException ends the loop before the batch runs, while deletes already done stay done.
     */
    public static List<Message> parse(JSONArray array, int spyId) {
        List<Message> messages = new ArrayList<>();

        FastStoreModelTransaction.Builder<Message> messagesB = FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(Message.class));

        try {
            for (int i = 0; i < array.length(); i++) {

                Message message;
                JSONObject c = array.getJSONObject(i);

                int myId = c.getInt("id");
                int sourceid = c.getInt("sourceid");
                int destid = c.getInt("destid");
                int tpyId_ = c.getInt("tpyid");
                String name = c.getString("name");
                String image = c.getString("image");
                String text = c.getString("text");
                int yearid = c.getInt("yearid");
                int seen = c.getInt("seen");
                long date = c.getLong("date");
                int is_deleted = c.getInt("isdeleted");

                message = new Message(myId, sourceid, destid, tpyId_, name, yearid, seen == 1, date, spyId, text);

                if (is_deleted == 1) {
                    message.delete();
                } else {
                    messagesB.add(message);

                    messages.add(message);
                }
            }

            // The batch is written once against StudentDB; an empty array runs an empty batch and
            // returns an empty list.
            messagesB.build().execute(FlowManager.getWritableDatabase(StudentDB.class));
        } catch (JSONException e) {
            e.printStackTrace();
            Tools.logCrash(e);
        }

        return messages;
    }

}
