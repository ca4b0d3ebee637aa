/*
 * Fetches one page of a spy's vacations, stores them locally and returns them in a ListResponse.
 * doInBackground sends page and spy_id, checks the status with ListResponse.handleStatus, and for
 * an accepted status passes the list to parse along with total_pages. parse reads each vacation's
 * fields, queues them and saves them in one transaction. A null result means there was no reply or
 * the JSON was malformed; a rejected status gives zero pages and a null list.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;

import iq.alkafeel.smartschools.student.model.ListResponse;
import iq.alkafeel.smartschools.student.model.ResponseStatus;
import iq.alkafeel.smartschools.student.model.Vacation;
import iq.alkafeel.smartschools.student.utils.StudentDB;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VacationsGetter extends AsyncTask<Void, Void, ListResponse<Vacation>> {


    /**
     * spyId is sent to the server and stored with every vacation; page is returned in the result
     * for comparison with total_pages.
     */
    private int spyId , page;

    public VacationsGetter(int page, int spyId) {
        this.spyId = spyId;
        this.page = page;
    }

    @Override
    protected ListResponse<Vacation> doInBackground(Void... voids) {
        HashMap<String , String> params = new HashMap<>();
        params.put("page",String.valueOf(page));
        params.put("spy_id" , String.valueOf(spyId));
        String response = RequestHandler.request("https://portal.example/mobile//student/vacations", params);
        if (response == null) return null;
        try {
            JSONObject json = new JSONObject(response);
            ResponseStatus status =  ResponseStatus.responseStatus(json.getJSONObject("status"));
            if(ListResponse.handleStatus(status)) {
                int totalPages = json.getInt("total_pages");
                List<Vacation> vacations = parse(json.getJSONArray("list"), spyId);
                return new ListResponse<>(status, page, totalPages, vacations);
            }
            else {
                // A rejected status skips parse, so nothing is written to the database.
                return new ListResponse<>(status, 0,0,  null);
            }
        } catch (JSONException e) {
            // After logging, control falls through to the final return, so malformed JSON gives
            // null.
            e.printStackTrace();
            Tools.logCrash(e);
        }
        return null;
    }

    /**
     * Every element needs the keys id, details, fromDate, toDate and date. Saving happens only
     * after the loop, so one bad element means no vacation from this array is saved, although
     * those parsed before it are still returned.
     */
    public static List<Vacation> parse(JSONArray vacationsJSON, int spyId) {
        List<Vacation> vacations = new ArrayList<>();
        FastStoreModelTransaction.Builder<Vacation> transactionBuilder =
                FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(Vacation.class));
        try {
            for (int i = 0; i < vacationsJSON.length(); i++) {
                JSONObject vacationJSON = vacationsJSON.getJSONObject(i);
                int id = vacationJSON.getInt("id");
                String detail = vacationJSON.getString("details");
                long fromDate = vacationJSON.getLong("fromDate");
                long toDate = vacationJSON.getLong("toDate");
                long m_date = vacationJSON.getLong("date");
                // The constructor takes spyId before the record's own date, so the order of
                // arguments here matters.
                Vacation vacation = new Vacation(id, detail, fromDate, toDate, spyId, m_date);
                vacations.add(vacation);
                transactionBuilder.add(vacation);
            }
            transactionBuilder.build().execute(FlowManager.getWritableDatabase(StudentDB.class));
        } catch (JSONException e) {
            e.printStackTrace();
            Tools.logCrash(e);
        }
        return vacations;
    }
}
