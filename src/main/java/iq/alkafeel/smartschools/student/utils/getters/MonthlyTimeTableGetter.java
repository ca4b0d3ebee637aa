/*
 * Downloads a spy's monthly timetable and replaces the local MonthlyTableItem table with it.
 * doInBackground requests by spy id only. On an accepted status it clears the whole table, then
 * hands the "monthly_timetable" array to the static parse, which rebuilds each item with the given
 * spy and class ids and writes it. The response carries the status, a true flag when the table was
 * refreshed, and the parsed items. A rejected status gives false with null items; no response or a
 * JSON error gives null.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import iq.alkafeel.smartschools.student.model.ListResponse;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem_Table;
import iq.alkafeel.smartschools.student.model.MonthlyTimeTableResponse;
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

public class MonthlyTimeTableGetter extends AsyncTask<Void, Void, MonthlyTimeTableResponse> {

    private int spyId;
    /**
     * classId is never sent to the server; it only tags each stored item.
     */
    private int classId;

    public MonthlyTimeTableGetter(int spyId, int classId) {
        super();
        this.spyId = spyId;
        this.classId = classId;
    }

    @Override
    protected MonthlyTimeTableResponse doInBackground(Void... voids) {

        HashMap<String, String> params = new HashMap<>();
        params.put("spy_id", String.valueOf(spyId));

        String json = RequestHandler.request("https://app.example/mobile//student/monthly_timetable", params);

        if (json == null) return null;

        try {
            JSONObject object = new JSONObject(json);

            ResponseStatus status = ResponseStatus.responseStatus(object.getJSONObject("status"));

            if (!ListResponse.handleStatus(status)) return new MonthlyTimeTableResponse(status, false, null);

            // Clearing the table first means that, when parse runs from here, an item exists only
            // if an earlier element of the same array had its id. If parsing stops partway, the
            // table holds just the items written before the stop.
            Delete.table(MonthlyTableItem.class);

            List<MonthlyTableItem> items = parse(object.getJSONArray("monthly_timetable"), spyId, classId);

            return new MonthlyTimeTableResponse(status, true, items);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Trims course_name and type, builds each item and writes it straight to the database one row
     * at a time rather than as a batch. Every Exception is caught and logged, and the items
     * gathered up to that point are returned.
     */
    public static List<MonthlyTableItem> parse(JSONArray array, int spyId, int classId) {
        List<MonthlyTableItem> items = new ArrayList<>();

        DatabaseWrapper dbWrapper = FlowManager.getWritableDatabase(StudentDB.class);

        try {
            for (int i = 0; i < array.length(); i++) {

                String course_name = array.getJSONObject(i).getString("course_name").trim();

                long date = array.getJSONObject(i).getLong("date");
                int id = array.getJSONObject(i).getInt("id");
                String type = array.getJSONObject(i).getString("type").trim();

                MonthlyTableItem item = new MonthlyTableItem(id, course_name, date, spyId, classId, type);

                items.add(item);

                // For an existing row, the update writes the new date, course and type and resets
                // state to 0, but only when at least one of these three differs. For example, the
                // same id with a new date gets state 0, while identical data leaves the row and
                // its state untouched.
                if (item.exists()) {

                    SQLite.update(MonthlyTableItem.class).set(
                            MonthlyTableItem_Table.date.eq(date),
                            MonthlyTableItem_Table.course.eq(course_name),
                            MonthlyTableItem_Table.type.eq(type),
                            MonthlyTableItem_Table.state.eq(0)
                    ).where(MonthlyTableItem_Table.id.eq(item.getId()))
                            .and(OperatorGroup.clause().and(MonthlyTableItem_Table.date.notEq(date))
                                    .or(MonthlyTableItem_Table.course.notEq(course_name))
                                    .or(MonthlyTableItem_Table.type.notEq(type)))
                            .executeUpdateDelete(dbWrapper);

                } else {

                    item.insert(dbWrapper);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
            Tools.logCrash(e);
        }

        return items;
    }
}
