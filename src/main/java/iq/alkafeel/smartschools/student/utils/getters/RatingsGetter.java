/*
 * Fetches one page of a spy's ratings from the server on a background thread, turns them into
 * Rating objects and writes them to the local database. doInBackground sends page and spy_id, lets
 * ListResponse.handleStatus judge the reply's status, and only then reads total_pages and hands
 * the list to parse, which returns the ratings and stores each one as it reads it. A null result
 * means there was no reply or the JSON was malformed. A ListResponse with zero pages and a null
 * list means the status was rejected.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;

import iq.alkafeel.smartschools.student.model.ListResponse;
import iq.alkafeel.smartschools.student.model.Rating;
import iq.alkafeel.smartschools.student.model.Rating_Table;
import iq.alkafeel.smartschools.student.model.ResponseStatus;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingsGetter extends AsyncTask<Void, Void, ListResponse<Rating>> {


    /**
     * spyId is sent to the server and stamped on every parsed rating; page is returned inside the
     * ListResponse so callers can compare it with the total page count.
     */
    private int spyId , page;

    public RatingsGetter(int page, int spyId){
        this.page = page;
        this.spyId = spyId;
    }

    @Override
    protected ListResponse<Rating> doInBackground(Void... voids) {
        HashMap<String , String> param = new HashMap<>();
        param.put("page", String.valueOf(page));
        param.put("spy_id" , String.valueOf(spyId));
        String response = RequestHandler.request("https://portal.example/mobile//student/ratings", param);
        if (response == null) return null;
        try {
            JSONObject responseJson = new JSONObject(response);
            ResponseStatus status = ResponseStatus.responseStatus(responseJson.getJSONObject("status"));
            // total_pages and list are read only for an accepted status; if either key is missing,
            // the JSONException below turns the whole result into null.
            if(ListResponse.handleStatus(status)) {
                int pages = responseJson.getInt("total_pages");
                List<Rating> ratings = parse(responseJson.getJSONArray("list"), spyId);
                return new ListResponse<>(status, page, pages, ratings);
            }
            else {
                return new ListResponse<>(status ,0, 0, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Tools.logCrash(e);
            return null;
        }
    }

    public static List<Rating> parse(JSONArray ratingsArray, int spyId) {
        List<Rating> ratings = new ArrayList<>();
        DatabaseWrapper db = FlowManager.getWritableDatabaseForTable(Rating.class);
        FastStoreModelTransaction.Builder<Rating> transactionBuilder = FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(Rating.class));
        try {
            for(int i = 0; i < ratingsArray.length(); i++){
                JSONObject ratingJSON = ratingsArray.getJSONObject(i);
                int id = ratingJSON.getInt("id");
                String rating = ratingJSON.getString("rating");
                long date = ratingJSON.getLong("date");
                Rating ratingObj = new Rating(id, spyId, date, rating);
                ratings.add(ratingObj);
                // Rows are matched by id. For an existing row, only rating and date are
                // overwritten, so its stored spyId stays as it was; a new id is inserted with this
                // spyId.
                if(ratingObj.exists(db)) {
                    SQLite.update(Rating.class).set(Rating_Table.rating.eq(rating), Rating_Table.date.eq(date)).where(Rating_Table.id.eq(id)).execute();
                }
                else {
                   ratingObj.insert();
                }
            }
            transactionBuilder.build().execute(db);
        } catch (JSONException e) {
            e.printStackTrace();
            Tools.logCrash(e);
        }
        return ratings;
    }
}
