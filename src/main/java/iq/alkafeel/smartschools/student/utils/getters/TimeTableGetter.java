/*
 * Downloads a spy's weekly timetable, replaces that spy's stored rows with it and returns the
 * items in a TimeTableResponse. doInBackground checks the status and clears the old rows, then
 * calls parse. parse walks the day keys "1" to "7" in order and passes each day's array to
 * parseDay, which turns each string into an item, saves that day's items in one transaction and
 * returns them. A null result means there was no reply or the JSON was malformed; a rejected
 * status gives a response flagged false with no items.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;

import iq.alkafeel.smartschools.student.model.ListResponse;
import iq.alkafeel.smartschools.student.model.ResponseStatus;
import iq.alkafeel.smartschools.student.model.TimeTableItem;
import iq.alkafeel.smartschools.student.model.TimeTableItem_Table;
import iq.alkafeel.smartschools.student.model.TimeTableResponse;
import iq.alkafeel.smartschools.student.utils.StudentDB;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeTableGetter extends AsyncTask<Void, Void, TimeTableResponse> {

    /**
     * Sent as spy_id, used to delete this spy's old rows and stamped on every new item.
     */
    private int spyId;

    public TimeTableGetter(int spyId) {
        this.spyId = spyId;
    }

    @Override
    protected TimeTableResponse doInBackground(Void... voids) {
        HashMap<String , String> param = new HashMap<>();
        param.put("spy_id" , String.valueOf(spyId));
        String response = RequestHandler.request("https://portal.example/mobile//student/timetable", param);
        if (response == null) return null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            ResponseStatus status = ResponseStatus.responseStatus(jsonObject.getJSONObject("status"));
            // Neither the delete nor the parse runs for a rejected status, so the previously
            // stored timetable is kept.
            if(ListResponse.handleStatus(status)) {
                // This spy's rows are cleared before parsing, as the info refresh does; other
                // spies' timetables stay. If parsing then fails, the local timetable stays empty or
                // partial.
                SQLite.delete(TimeTableItem.class).where(TimeTableItem_Table.spyId.eq(spyId)).execute();
                List<TimeTableItem> items = parse(jsonObject.getJSONObject("timetable"), spyId);
                return new TimeTableResponse(status ,true, items);
            }
            else {
                return new TimeTableResponse(status, false, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Tools.logCrash(e);
            return null;
        }
    }

    /**
     * Days missing from the object are skipped, so a timetable holding only keys "1" and "3"
     * yields items for days 1 and 3 only. A JSONException, such as a day key that does not hold an
     * array, stops at that day. Days already handled stay saved and are returned; later days are
     * lost.
     */
    public static List<TimeTableItem> parse(JSONObject timeTableJson , int spyId) {
        List<TimeTableItem> items = new ArrayList<>();
        try {
            if(timeTableJson.has("1")) {
                items.addAll(parseDay(timeTableJson.getJSONArray("1"), 1 , spyId));
            }
            if(timeTableJson.has("2")) {
                items.addAll(parseDay(timeTableJson.getJSONArray("2"), 2 , spyId));
            }
            if(timeTableJson.has("3")) {
                items.addAll(parseDay(timeTableJson.getJSONArray("3"), 3 , spyId));
            }
            if(timeTableJson.has("4")) {
                items.addAll(parseDay(timeTableJson.getJSONArray("4"), 4 , spyId));
            }
            if(timeTableJson.has("5")) {
                items.addAll(parseDay(timeTableJson.getJSONArray("5"), 5 , spyId));
            }
            if(timeTableJson.has("6")) {
                items.addAll(parseDay(timeTableJson.getJSONArray("6"), 6 , spyId));
            }
            if(timeTableJson.has("7")) {
                items.addAll(parseDay(timeTableJson.getJSONArray("7"), 7 , spyId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Tools.logCrash(e);
        }
        return items;
    }

    /**
     * Errors are thrown back to parse. A bad entry ends the day before its transaction runs, so
     * none of that day's items are saved.
     */
    private static List<TimeTableItem> parseDay(JSONArray dayItemsJson , int day , int spyId) throws JSONException {
        List<TimeTableItem> items = new ArrayList<>();
        FastStoreModelTransaction.Builder<TimeTableItem> transactionBuilder = FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(TimeTableItem.class));
        for(int i = 0; i < dayItemsJson.length(); i++){
            String content = dayItemsJson.getString(i);
            // Each item gets a fresh random UUID, so a reload never matches old rows; the delete
            // in doInBackground is what removes them. The last argument is the 1-based index in
            // the day's array, so the third string of day 2 gets 3.
            TimeTableItem item = new TimeTableItem(UUID.randomUUID(), day, content, spyId, i + 1);
            items.add(item);
            transactionBuilder.add(item);
        }
        transactionBuilder.build().execute(FlowManager.getWritableDatabase(StudentDB.class));
        return items;
    }
}
