/*
 * Downloads the wisdom entries changed since the last stored update time, stores each one in the
 * local DataBase and schedules WisdomService. doInBackground sends the saved M_DATE, passes the
 * array to parse and then saves the reply's update_time as the next M_DATE. parse turns each
 * entry's date in seconds into a year, month and day. A null result means there was no reply or
 * the JSON was malformed.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import iq.alkafeel.smartschools.model.Wisdom;
import iq.alkafeel.smartschools.student.utils.WisdomService;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WisdomGetter extends AsyncTask<Void, Void, List<Wisdom>> {


    /**
     * Used both to open the shared preferences and to get the DataBase instance, so it must stay
     * valid until the task ends.
     */
    private Context context;

    public WisdomGetter(Context context) {
        this.context = context;
    }



    /**
     * Each entry is inserted as soon as it is built, so a bad element leaves the earlier ones
     * stored. The exception goes on to the caller. A date of 0 or less leaves year, month and day
     * at 0.
     */
    public static List<Wisdom> parse(Context context, JSONArray wisdomArray) throws JSONException {
        List<Wisdom> wisdomList = new ArrayList<>();
        DataBase database = DataBase.getInstance(context);
        for (int i = 0; i < wisdomArray.length(); i++) {
            JSONObject wisdomJSON = wisdomArray.getJSONObject(i);
            int id = wisdomJSON.getInt("id");
            String content = wisdomJSON.getString("content");
            long date = wisdomJSON.getLong("date");
            Wisdom wisdom = new Wisdom(id, content, 0, 0, 0, 0);
            if (date > 0) {
                Calendar calendar = Calendar.getInstance();
                // The date arrives in seconds and is turned into milliseconds as a long. The
                // fields follow the device's default time zone. For example, 86400 becomes 86 400
                // 000 ms, which in UTC gives year 1970, month 1, day 2.
                calendar.setTimeInMillis(date * 1000);
                wisdom.setYear(calendar.get(Calendar.YEAR));
                // Calendar.MONTH is zero-based; the month is stored 1-based (January is 1), as
                // DataBase.getDateWisdom compares it.
                wisdom.setMonth(calendar.get(Calendar.MONTH) + 1);
                wisdom.setDay(calendar.get(Calendar.DAY_OF_MONTH));
            }
            wisdomList.add(wisdom);
            database.insertWisdom(wisdom);
        }
        return wisdomList;
    }

    @Override
    protected List<Wisdom> doInBackground(Void... voids) {
        HashMap<String, String> params = new HashMap<>();
        SharedPreferences preferences = context.getSharedPreferences(Tools.class.getSimpleName(), Context.MODE_PRIVATE);
        // When no update time has been stored yet, the default "0" is sent.
        String mDate = preferences.getString("M_DATE", "0");
        params.put("m_date", mDate);
        String wisdomData = RequestHandler.request("https://portal.example/mobile//wisdom", params);
        if (wisdomData != null) {
            try {
                JSONObject wisdomRootJSON = new JSONObject(wisdomData);
                String timestamp = wisdomRootJSON.getString("update_time");
                JSONArray wisdomArray = wisdomRootJSON.getJSONArray("wisdom");
                List<Wisdom> wisdomList = parse(context, wisdomArray);
                // The new update time is stored only once the list is parsed. If parsing fails, the
                // next request starts from the old time again, so the entries not stored are asked
                // for again.
                preferences.edit().putString("M_DATE", timestamp).apply();
                // The service is scheduled unless this was the first fetch (M_DATE still "0") and
                // it returned nothing. A first fetch with 5 entries schedules it, a first fetch
                // with none does not, and any later fetch always does.
                if (!mDate.equals("0") || wisdomList.size() > 0) WisdomService.schedule();
                return wisdomList;
            } catch (JSONException e) {
                e.printStackTrace();
                Tools.logCrash(e);
            }
        }
        return null;
    }
}
