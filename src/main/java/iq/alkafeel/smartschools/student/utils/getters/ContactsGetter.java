/*
 * Fetches a student's complete contact list in one request with no paging and checks the response
 * status. Each entry is parsed into a Contact and the whole set is saved in one batch to
 * StudentDB. The contacts are returned in a ListResponse whose page and page total are both 0. A
 * missing body or unreadable JSON gives null.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;

import iq.alkafeel.smartschools.student.model.Contact;
import iq.alkafeel.smartschools.student.model.ListResponse;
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

public class ContactsGetter extends AsyncTask<Void,Void, ListResponse<Contact>> {

    /**
     * Sent as "spy_id" and set on every Contact built.
     */
    private int spyId;

    public ContactsGetter(int spyId) {
        this.spyId = spyId;
    }

    @Override
    protected ListResponse<Contact> doInBackground(Void... voids) {

        HashMap<String,String> map = new HashMap<>();
        map.put("spy_id",String.valueOf(spyId));

        String json = RequestHandler.request("https://school.example/mobile//student/contacts",map);
        if (json == null) return null;

        try {

            JSONObject o = new JSONObject(json);

            ResponseStatus status = ResponseStatus.responseStatus(o.getJSONObject("status"));

            // A rejected status returns that status with no list, and nothing is saved.
            if(!ListResponse.handleStatus(status))
                return new ListResponse<>(status,0,0,null);

            JSONArray list = o.getJSONArray("list");
            List<Contact> contacts = parse(list,spyId);

            // Page and total are 0 because this endpoint returns everything at once.
            return new ListResponse<>(status,0, 0,contacts);

        } catch (JSONException e) {
            e.printStackTrace();
            Tools.logCrash(e);
        }

        return null;

    }

    /**
     * If an element throws JSONException, the batch is never executed and the contacts parsed
     * before it are returned unsaved.
     */
    public static List<Contact> parse(JSONArray list, int spyId) {
        List<Contact> contacts = new ArrayList<>();
        FastStoreModelTransaction.Builder<Contact> builder = FastStoreModelTransaction
                .saveBuilder(FlowManager.getModelAdapter(Contact.class));
        try {
            for (int i=0;i<list.length();i++){

                JSONObject contactJSON = list.getJSONObject(i);

                // "tpyid", "personid", "aliasname" and "image" are all required keys.
                int tpyid = contactJSON.getInt("tpyid");
                int perid = contactJSON.getInt("personid");
                String name = contactJSON.getString("aliasname");
                String image = contactJSON.getString("image");
                // Only the integer 1 counts as true; 0, 2 or any other value gives false.
                boolean canMessage = contactJSON.getInt("can_message") == 1;

                Contact contact = new Contact(tpyid,perid,name,image,spyId,canMessage);

                contacts.add(contact);
                builder.add(contact);

            }

            // The save happens only after every element has parsed.
            builder.build().execute(FlowManager.getWritableDatabase(StudentDB.class));
        } catch (JSONException e) {
            e.printStackTrace();
            Tools.logCrash(e);
        }

        return contacts;
    }

}
