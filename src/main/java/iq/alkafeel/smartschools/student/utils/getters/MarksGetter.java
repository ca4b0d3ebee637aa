/*
 * Fetches a student's marks for one course on a background thread, turns the returned JSON into
 * Mark objects and mirrors them into the local StudentDB database. doInBackground builds the
 * request from the course id and the Spy's id and checks the response status. It then hands the
 * "list" array to the static parse, which builds the returned list and writes each mark: new marks
 * go into one insert transaction and existing ones are updated in place. A null result means there
 * was no response text or a JSON error; a ListResponse with a null list means the server status
 * was rejected.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;

import iq.alkafeel.smartschools.model.Spy;
import iq.alkafeel.smartschools.student.model.Course;
import iq.alkafeel.smartschools.student.model.ListResponse;
import iq.alkafeel.smartschools.student.model.Mark;
import iq.alkafeel.smartschools.student.model.MarkType;
import iq.alkafeel.smartschools.student.model.Mark_Table;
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

public class MarksGetter extends AsyncTask<Void, Void, ListResponse<Mark>> {
    
    /**
     * course_id is sent as the course filter; spy supplies spy_id for the request and the owner id
     * set on each parsed Mark and its Course.
     */
    private int course_id;
    private Spy spy;

    public MarksGetter(int course_id, Spy spy) {
        this.course_id = course_id;
        this.spy = spy;
    }

    @Override
    protected ListResponse<Mark> doInBackground(Void... voids) {
        
        HashMap<String, String> params = new HashMap<>();
        params.put("course_id", String.valueOf(course_id));
        params.put("spy_id", String.valueOf(spy.getId()));

        // The request runs synchronously here, which is possible because doInBackground runs off
        // the main thread; a null reply ends the task with a null result.
        String json = RequestHandler.request("https://app.example/mobile//student/marks", params);

        if (json == null) return null;

        try {
            JSONObject object = new JSONObject(json);

            ResponseStatus status = ResponseStatus.responseStatus(object.getJSONObject("status"));

            // A rejected status is still returned, with pages 0 and 0 and a null list, so the
            // caller can tell a server refusal apart from a network or parse failure (null).
            if (!ListResponse.handleStatus(status)) return new ListResponse<>(status, 0, 0, null);

            // Marks are already written to the database while being parsed, before this task's
            // result reaches the caller.
            List<Mark> marks = parse(object.getJSONArray("list"), spy);

            return new ListResponse<>(status, 0, 0, marks);

        } catch (JSONException e) {

            e.printStackTrace();

        }

        return null;
    }

    
    /**
     * Parses each element into a Mark, adds it to the returned list and persists it. Marks with no
     * existing row are queued in an insert transaction that runs once after the loop. Existing
     * rows get an immediate UPDATE, keyed by id, of the mark text, course, owner, type and month
     * columns; date and titles are not in that update. A JSONException stops the loop, and the
     * list keeps the elements parsed before it.
     */
    public static List<Mark> parse(JSONArray array, Spy spy) {
        
        List<Mark> marks = new ArrayList<>();

        FastStoreModelTransaction.Builder<Mark> marksB = FastStoreModelTransaction.insertBuilder(FlowManager.getModelAdapter(Mark.class));
        DatabaseWrapper writableDatabase = FlowManager.getWritableDatabase(StudentDB.class);
        
        try {
            for (int i=0;i<array.length();i++){

                Mark mark;
                JSONObject c = array.getJSONObject(i);

                int id = c.getInt("id");
                int type_id = c.getInt("type_id");
                String typeTitle = c.getString("type_title");
                int course_id = c.getInt("course_id");
                String course_title = c.getString("course_title");
                String mark2 = c.getString("mark");

                int month_id;
                String month_title;

                // A null month_id means the mark is not tied to a month, so it is stored as month
                // 0 with a null title; for example {"month_id": null} gives MarkType(type_id,
                // type_title, 0, null).
                if (!c.isNull("month_id")) {
                    month_id = c.getInt("month_id");
                    month_title = c.getString("month_title");
                } else {
                    month_id = 0;
                    month_title = null;
                }

                long date = c.getLong("date");

                mark = new Mark(
                        id,
                        mark2,
                        new MarkType(
                                type_id,
                                typeTitle,
                                month_id,
                                month_title
                        ),
                        new Course(
                                course_id,
                                course_title,
                                spy.getId()
                        ),
                        spy.getId(),
                        date);

                marks.add(mark);

                // exists() chooses between queueing the mark for the batched insert and updating
                // its row right away.
                if (!mark.exists()) {
                    marksB.add(mark);
                }else {
                    SQLite.update(Mark.class).set(Mark_Table.mark2.eq(mark2),
                            Mark_Table.course_id.eq(mark.getCourse().getId()),
                            Mark_Table.course_spyId.eq(spy.getId()),
                            Mark_Table.type_id.eq(mark.getType().getId()),
                            Mark_Table.type_monthId.eq(mark.getType().getMonthId()))
                            .where(Mark_Table.id.eq(id)).execute(writableDatabase);
                }
            }

            // The queued inserts run as one transaction only after every element has been parsed;
            // an empty array queues nothing and returns an empty list.
            marksB.build().execute(writableDatabase);
            
        } catch (JSONException e) {
            e.printStackTrace();
            Tools.logCrash(e);
        }
        
        
        return marks;
    }
}
