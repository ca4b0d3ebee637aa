/*
 * Fetches one page of a student's behavior ratings and checks the response status. Each rating is
 * written to the local Behavior table: a row whose id already exists is updated, and any other is
 * inserted. The task returns a ListResponse with the requested page, the server's page total and
 * the parsed items. It returns null when no body arrives or the JSON cannot be read.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;

import iq.alkafeel.smartschools.student.model.Behavior;
import iq.alkafeel.smartschools.student.model.Behavior_Table;
import iq.alkafeel.smartschools.student.model.ListResponse;
import iq.alkafeel.smartschools.student.model.ResponseStatus;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BehaviorsGetter extends AsyncTask<Void,Void, ListResponse<Behavior>> {

    /**
     * Sent as "page" and echoed in the result.
     */
    private int page;
    /**
     * Sent as "spy_id" and set on every Behavior built, since entries do not carry it.
     */
    private int spyId;

    public BehaviorsGetter(int page, int spyId) {
        this.page = page;
        this.spyId = spyId;
    }

    @Override
    protected ListResponse<Behavior> doInBackground(Void... voids) {

        HashMap<String,String> map = new HashMap<>();
        map.put("page",String.valueOf(page));
        map.put("spy_id",String.valueOf(spyId));

        String json = RequestHandler.request("https://school.example/mobile//student/ratings",map);
        if (json == null) return null;

        try {

            JSONObject o = new JSONObject(json);

            ResponseStatus status = ResponseStatus.responseStatus(o.getJSONObject("status"));

            // A rejected status returns that status with 0 pages and no list, and the table is
            // left untouched.
            if(!ListResponse.handleStatus(status))
                return new ListResponse<>(status,0,0,null);

            int totalPages = o.getInt("total_pages");
            JSONArray list = o.getJSONArray("list");
            List<Behavior> behaviors = parse(list,spyId);

            return new ListResponse<>(status,page, totalPages,behaviors);

        } catch (JSONException e) {
            e.printStackTrace();
            Tools.logCrash(e);
        }

        return null;

    }

    /**
     * Each record is written inside the loop as soon as it is read. If an element throws
     * JSONException, the records before it stay written and the partial list is returned.
     */
    public static List<Behavior> parse(JSONArray list, int spyId) {
        List<Behavior> behaviors = new ArrayList<>();

        // One writable database handle serves both the existence check and the later transaction.
        DatabaseWrapper db = FlowManager.getWritableDatabaseForTable(Behavior.class);
        FastStoreModelTransaction.Builder<Behavior> builder = FastStoreModelTransaction
                .saveBuilder(FlowManager.getModelAdapter(Behavior.class));
        try {
            for (int i=0;i<list.length();i++){

                JSONObject behaviorJSON = list.getJSONObject(i);

                int id = behaviorJSON.getInt("id");
                // The server's "behavior" string is the rating stored on the model.
                String rating = behaviorJSON.getString("behavior");
                long date = behaviorJSON.getLong("date");

                Behavior behavior = new Behavior(id,spyId,date,rating);

                behaviors.add(behavior);

                // For an id already in the table, only rating and date are overwritten and the
                // stored spy id is kept. A new id is inserted. If the same id appears twice in one
                // array, the first occurrence inserts and the second updates that row.
                if(behavior.exists(db))
                    SQLite.update(Behavior.class)
                            .set(Behavior_Table.rating.eq(rating),
                                 Behavior_Table.date.eq(date))
                            .where(Behavior_Table.id.eq(id))
                            .execute();
                else
                    behavior.insert();

            }

            builder.build().execute(db);
        } catch (JSONException e) {
            e.printStackTrace();
            Tools.logCrash(e);
        }

        return behaviors;
    }

}
