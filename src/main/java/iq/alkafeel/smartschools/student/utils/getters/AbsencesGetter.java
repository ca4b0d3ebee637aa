/*
 * Fetches one page of a student's absences on a background thread, turns each JSON entry into an
 * Absence, saves the batch to the local StudentDB and returns the entries in a ListResponse.
 * doInBackground sends the request, checks the response status and passes the "list" array to
 * parse(JSONArray,int). That method calls parse(JSONObject,int) for each entry and queues every
 * result in one save transaction. A null result means no body came back or the JSON could not be
 * read. A ListResponse with no items means the status check turned the response away.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;

import iq.alkafeel.smartschools.student.model.Absence;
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

public class AbsencesGetter extends AsyncTask<Void,Void, ListResponse<Absence>> {

    /**
     * Sent as "page" and echoed back in the ListResponse together with the server's page total.
     */
    private int page;
    /**
     * Sent as "spy_id" and also stamped onto every parsed Absence, since the entries themselves
     * carry no such field.
     */
    private int spyId;

    public AbsencesGetter(int page, int spyId) {
        this.page = page;
        this.spyId = spyId;
    }

    @Override
    protected ListResponse<Absence> doInBackground(Void... voids) {

        HashMap<String,String> map = new HashMap<>();
        map.put("page",String.valueOf(page));
        map.put("spy_id",String.valueOf(spyId));

        String json = RequestHandler.request("https://school.example/mobile//student/absences",map);
        // A missing body ends the task with null before any parsing or database work.
        if (json == null) return null;

        try {

            JSONObject o = new JSONObject(json);

            ResponseStatus status = ResponseStatus.responseStatus(o.getJSONObject("status"));

            // When handleStatus rejects the status, the caller still receives that status, but
            // with page and total pages set to 0 and no list, and nothing is written to the
            // database.
            if(!ListResponse.handleStatus(status))
                return new ListResponse<>(status,0,0,null);

            int totalPages = o.getInt("total_pages");
            JSONArray list = o.getJSONArray("list");
            List<Absence> absences = parse(list,spyId);

            return new ListResponse<>(status,page, totalPages,absences);

        } catch (JSONException e) {
            e.printStackTrace();
            Tools.logCrash(e);
        }

        return null;

    }

    /**
     * Keeps the array order. If any element fails to parse, the loop stops, the save transaction
     * never runs, and the entries read up to that point are returned without being stored.
     */
    public static List<Absence> parse(JSONArray list , int spyId){
        List<Absence> absences = new ArrayList<>();
        FastStoreModelTransaction.Builder<Absence> builder = FastStoreModelTransaction
                .saveBuilder(FlowManager.getModelAdapter(Absence.class));
        try {
            for (int i=0;i<list.length();i++){

                JSONObject abjson = list.getJSONObject(i);
                Absence a = parse(abjson,spyId);
                absences.add(a);
                builder.add(a);

            }

            // The save runs only once every element has parsed, so the stored rows and the
            // returned list match.
            builder.build().execute(FlowManager.getWritableDatabase(StudentDB.class));
        } catch (JSONException e) {
            e.printStackTrace();
            Tools.logCrash(e);
        }

        return absences;

    }

    /**
     * All five keys are required; a missing or mistyped one throws JSONException, which the caller
     * handles. The three dates are read as longs.
     */
    public static Absence parse(JSONObject abjson,int spyId) throws JSONException{
        int id = abjson.getInt("id");
        String details = abjson.getString("details");
        long fromDate = abjson.getLong("fromDate");
        long toDate = abjson.getLong("toDate");
        long date = abjson.getLong("date");

        return new Absence(id,details,fromDate,toDate,spyId,date);
    }



}
