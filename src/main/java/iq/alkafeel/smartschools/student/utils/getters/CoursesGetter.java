/*
 * Fetches a student's course list in one request and checks the response status. Each entry is
 * parsed into a Course and the set is saved in one batch to StudentDB. The courses are returned in
 * a ListResponse with page and page total both 0. A missing body or a JSON error gives null.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;

import iq.alkafeel.smartschools.student.model.Course;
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

public class CoursesGetter extends AsyncTask<Void,Void, ListResponse<Course>> {

    /**
     * Sent as "spy_id" and set on every Course built.
     */
    private int spyId;

    public CoursesGetter(int spyId) {
        this.spyId = spyId;
    }

    @Override
    protected ListResponse<Course> doInBackground(Void... voids) {

        HashMap<String,String> map = new HashMap<>();
        map.put("spy_id",String.valueOf(spyId));

        String json = RequestHandler.request("https://school.example/mobile//student/courses",map);
        if (json == null) return null;

        try {

            JSONObject o = new JSONObject(json);

            ResponseStatus status = ResponseStatus.responseStatus(o.getJSONObject("status"));

            // A rejected status returns that status with no list, and the table is not written.
            if(!ListResponse.handleStatus(status))
                return new ListResponse<>(status,0,0,null);

            o.getInt("total_pages");
            JSONArray list = o.getJSONArray("list");
            List<Course> courses = parse(list,spyId);

            // Page numbers stay 0 because the whole list arrives in one response.
            return new ListResponse<>(status,0, 0,courses);

        } catch (JSONException e) {
            // A JSON error here is printed and the task returns null straight from the catch.
            e.printStackTrace();
            return null;
        }

    }

    /**
     * If an element throws JSONException, the batch is skipped and the courses read before it are
     * returned unsaved.
     */
    public static List<Course> parse(JSONArray list, int spyId) {
        List<Course> courses = new ArrayList<>();
        FastStoreModelTransaction.Builder<Course> builder = FastStoreModelTransaction
                .saveBuilder(FlowManager.getModelAdapter(Course.class));
        try {
            for (int i=0;i<list.length();i++){

                JSONObject courseJSON = list.getJSONObject(i);

                int id = courseJSON.getInt("id");
                // The server's "title" becomes the course name.
                String coursename = courseJSON.getString("title");

                Course course = new Course(id,coursename,spyId);

                courses.add(course);

                builder.add(course);
            }

            // Runs once, after the whole array has parsed, saving every course in one transaction.
            builder.build().execute(FlowManager.getWritableDatabase(StudentDB.class));
        } catch (JSONException e) {
            e.printStackTrace();
            Tools.logCrash(e);
        }

        return courses;
    }

}
