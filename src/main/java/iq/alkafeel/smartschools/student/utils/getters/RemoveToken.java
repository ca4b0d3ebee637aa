/*
 * Asks the server, off the main thread, to remove a token for a person, and reports whether that
 * worked. The task returns false when there is no reply or the JSON is malformed.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;

import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveToken extends AsyncTask<Void, Void, Boolean> {


    private int personId;
    private String token;

    public RemoveToken(int personId, String token) {
        this.personId = personId;
        this.token = token;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        HashMap<String, String> param = new HashMap<>();
        param.put("token" , token);
        param.put("person_id" , String.valueOf(personId));
        String remove = RequestHandler.request("https://portal.example/mobile//tokens/remove", param);
        if(remove != null) {
            try {
                JSONObject jsonObject = new JSONObject(remove);
                // Only a state_code of exactly 1 counts as success; any other code, such as 0 or
                // 2, gives false.
                return jsonObject.getInt("state_code") == 1;
            } catch (JSONException e) {
                e.printStackTrace();
                Tools.logCrash(e);
            }
        }
        return false;
    }
}
