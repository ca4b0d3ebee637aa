/*
 * Sends a token, device id and the spy's id and person code to the server in the background, and
 * ignores the reply. Nothing is sent when spy is null. The task returns null either way, so
 * callers learn nothing about success.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.os.AsyncTask;

import iq.alkafeel.smartschools.model.Spy;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.HashMap;

public class TokenSender extends AsyncTask<Void, Void, String> {

    private Spy spy;
    private String token;
    private String deviceId;

    public TokenSender(Spy spy, String token, String deviceId) {
        this.spy = spy;
        this.token = token;
        this.deviceId = deviceId;
    }

    @Override
    protected String doInBackground(Void... voids) {
        if(spy != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("spy", String.valueOf(spy.getId()));
            params.put("deviceId", deviceId);
            // system and version are fixed constants here and are not read from the device.
            params.put("system", "android");
            params.put("version", String.valueOf(44));
            params.put("code", spy.getPerson().getCode());
            RequestHandler.request("https://portal.example/mobile//student/token", params);
        }
        return null;
    }
}
