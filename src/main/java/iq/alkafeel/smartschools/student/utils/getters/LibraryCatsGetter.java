/*
 * Fetches one page of library categories (by code, last id and count) in the background and stores
 * them. parse turns the JSON array into LibraryCat objects and saves them all in one batch. A
 * missing response or a body that is not a JSON array gives null.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;

import iq.alkafeel.smartschools.student.model.LibraryCat;
import iq.alkafeel.smartschools.student.utils.StudentDB;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryCatsGetter extends AsyncTask<Void, Void, List<LibraryCat>> {


    private String code;
    private int count ;
    private int lastId;

    public LibraryCatsGetter(String code, int lastId, int count){
        this.code = code;
        this.lastId = lastId;
        this.count = count;
    }

    @Override
    protected List<LibraryCat> doInBackground(Void... voids) {


        HashMap<String, String> params = new HashMap<>();
        params.put("code", String.valueOf(code));
        params.put("last_id", String.valueOf(lastId));
        params.put("count", String.valueOf(count));

        String response = RequestHandler.request("https://school-portal.example/mobile//books/cats", params);

        if (response==null) return null;

        try {

            JSONArray data = new JSONArray(response);
            return parse(data);

        }catch (JSONException e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The batch is executed only after the whole loop succeeds. If a JSONException occurs at, say,
     * the third element, nothing is saved, yet the two categories parsed so far are still
     * returned.
     */
    public static List<LibraryCat> parse (JSONArray data){
        List<LibraryCat> libraryCats = new ArrayList<>();


        // Save semantics: rows whose id already exists are updated and new ones are inserted in
        // the same transaction.
        FastStoreModelTransaction.Builder<LibraryCat> catsBuilder = FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(LibraryCat.class));
        DatabaseDefinition databaseDefinition = FlowManager.getDatabase(StudentDB.class);

        try {
            for (int i=0;i<data.length();i++){
                JSONObject catJSON = data.getJSONObject(i);

                int id = catJSON.getInt("id");
                String title = catJSON.getString("title");
                long date = catJSON.getLong("date");

                LibraryCat libraryCat = new LibraryCat(id, title, date);
                libraryCats.add(libraryCat);

                catsBuilder.add(libraryCat);
            }
            catsBuilder.build().execute(databaseDefinition.getWritableDatabase());

        }catch (JSONException e){ e.printStackTrace(); }

        return libraryCats;
    }


}
