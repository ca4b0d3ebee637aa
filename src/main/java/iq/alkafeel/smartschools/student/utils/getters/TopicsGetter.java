/*
 * Fetches one page of topics for a spy, stores them locally and returns them in a ListResponse.
 * doInBackground sends page and the spy's id, checks the status with ListResponse.handleStatus,
 * and for an accepted status passes the list to parse together with total_pages. parse builds
 * Topic objects carrying the spy's person id and year id and saves them in one transaction. A null
 * result means there was no reply or the JSON was malformed; a rejected status gives zero pages
 * and a null list.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;

import iq.alkafeel.smartschools.model.Spy;
import iq.alkafeel.smartschools.student.model.ListResponse;
import iq.alkafeel.smartschools.student.model.ResponseStatus;
import iq.alkafeel.smartschools.student.model.Topic;
import iq.alkafeel.smartschools.student.utils.StudentDB;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicsGetter extends AsyncTask<Void, Void, ListResponse<Topic>> {

    private int page;
    /**
     * Must not be null, since doInBackground and parse both read from it without a check.
     */
    private Spy spy;

    public TopicsGetter(int page, Spy spy) {
        this.page = page;
        this.spy = spy;
    }

    @Override
    protected ListResponse<Topic> doInBackground(Void... voids) {
        HashMap<String, String> param = new HashMap<>();
        param.put("page", String.valueOf(page));
        param.put("spy_id", String.valueOf(spy.getId()));
        String response = RequestHandler.request("https://portal.example/mobile//student/topics", param);
        if (response == null) return null;
        try {
            JSONObject responseJSON = new JSONObject(response);
            ResponseStatus status = ResponseStatus.responseStatus(responseJSON.getJSONObject("status"));
            if (ListResponse.handleStatus(status)) {
                int totalPages = responseJSON.getInt("total_pages");
                List<Topic> topics = parse(responseJSON.getJSONArray("list"), spy);
                return new ListResponse<>(status, page, totalPages, topics);
            }
            else {
                return new ListResponse<>(status, 0,  0, null);
            }
        } catch (JSONException e) {
            // A malformed reply gives null, the same result as no reply at all.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The title comes from the "name" key and the content from "topic". Topics are only queued
     * while looping, and the save transaction runs after the loop. A JSONException midway
     * therefore saves nothing, though the topics parsed so far are still returned.
     */
    public static List<Topic> parse(JSONArray topicsJSON, Spy spy) {
        List<Topic> topics = new ArrayList<>();
        FastStoreModelTransaction.Builder<Topic> transactionBuilder =
                FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(Topic.class));
        try {
            for (int i = 0; i < topicsJSON.length(); i++) {
                JSONObject topicJSON = topicsJSON.getJSONObject(i);
                int id = topicJSON.getInt("id");
                String title = topicJSON.getString("name");
                String content = topicJSON.getString("topic");
                Topic topic = new Topic(id, title, content, spy.getPerson().getId(), spy.getYearId());
                topics.add(topic);
                transactionBuilder.add(topic);
            }
            transactionBuilder.build().execute(FlowManager.getWritableDatabase(StudentDB.class));
        } catch (JSONException e) {
            e.printStackTrace();
            Tools.logCrash(e);
        }
        return topics;
    }
}
