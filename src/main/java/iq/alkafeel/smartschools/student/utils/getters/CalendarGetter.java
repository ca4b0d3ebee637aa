/*
 * Fetches a student's school calendar and checks the response status. On success it replaces the
 * whole local SchoolCalendarItem table with the server's entries and returns them in a
 * CalendarResponse. The boolean in that response is true only when the status check passed and the
 * entries were parsed. A missing body or a JSON error gives null.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;

import iq.alkafeel.smartschools.student.model.CalendarResponse;
import iq.alkafeel.smartschools.student.model.ListResponse;
import iq.alkafeel.smartschools.student.model.ResponseStatus;
import iq.alkafeel.smartschools.student.model.SchoolCalendarItem;
import iq.alkafeel.smartschools.student.utils.StudentDB;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarGetter extends AsyncTask<Void,Void, CalendarResponse> {

    /**
     * Sent as "spy_id"; the calendar rows themselves are built without it.
     */
    private int spyId;

    public CalendarGetter(int spyId) {
        this.spyId = spyId;
    }

    @Override
    protected CalendarResponse doInBackground(Void... voids) {

        HashMap<String,String> map = new HashMap<>();
        map.put("spy_id",String.valueOf(spyId));

        String json = RequestHandler.request("https://school.example/mobile//student/calendar",map);
        if (json == null) return null;

        try {

            JSONObject o = new JSONObject(json);

            ResponseStatus status = ResponseStatus.responseStatus(o.getJSONObject("status"));

            // On a rejected status, the result carries false and no items, and the existing table
            // is kept.
            if(!ListResponse.handleStatus(status))
                return new CalendarResponse(status,false,null);

            // Clears every calendar row, whatever its student, before reading "calendar". If that
            // key is missing or an entry fails to parse, the table stays empty and the task
            // returns null.
            Delete.table(SchoolCalendarItem.class);
            JSONArray days = o.getJSONArray("calendar");
            List<SchoolCalendarItem> calendarItems = parse(days,spyId);

            return new CalendarResponse(status,true,calendarItems);


        } catch (JSONException e) {
            e.printStackTrace();
            Tools.logCrash(e);
        }

        return null;

    }

    /**
     * Unlike the other getters' parse methods, this one lets JSONException reach its caller. A bad
     * entry therefore skips the save entirely and no list is returned.
     */
    public static List<SchoolCalendarItem> parse(JSONArray days , int spyId) throws JSONException{
        List<SchoolCalendarItem> calendarItems = new ArrayList<>();
        FastStoreModelTransaction.Builder<SchoolCalendarItem> builder = FastStoreModelTransaction
                .saveBuilder(FlowManager.getModelAdapter(SchoolCalendarItem.class));
        for (int i=0;i<days.length();i++){

            // Each field looks up the same array element again by index i.
            int id = days.getJSONObject(i).getInt("id");
            String occasion = days.getJSONObject(i).getString("occasion");
            long date = days.getJSONObject(i).getLong("date");

            SchoolCalendarItem item = new SchoolCalendarItem(id,occasion,date);

            calendarItems.add(item);
            builder.add(item);

        }

        // All items are saved in one transaction after the whole array has parsed.
        builder.build().execute(FlowManager.getWritableDatabase(StudentDB.class));

        return calendarItems;
    }


}
