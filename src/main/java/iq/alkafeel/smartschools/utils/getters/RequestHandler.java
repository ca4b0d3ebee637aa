/*
 * Sends form-encoded POST requests and returns the reply body as text, or null when anything
 * fails. request fills in the session code and the fixed system and version fields, then encodes
 * the map. It redirects the URL through serverUrl when an override server is configured, and reads
 * the body with convertStreamToString.
 */
package iq.alkafeel.smartschools.utils.getters;

import android.util.Log;

import iq.alkafeel.smartschools.model.SharedSession;
import iq.alkafeel.smartschools.utils.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestHandler {

    private static final String TAG = "RequestHandler";

    /**
     * The caller's map is changed in place: code may be added, and system and version are always
     * overwritten, so a caller's own values for those two are lost.
     */
    public static String request(String destUrl, Map<String, String> post) {
        HttpURLConnection connection = null;
        StringBuilder postData = null;
        String response = null;
        try {

            if (post == null)
                post = new HashMap<>();

            // A code already in the map wins, so a login sending a new code is not replaced by the
            // saved session's code.
            if (SharedSession.getInstance() != null && SharedSession.getInstance().code != null && !post.containsKey("code")) {
                post.put("code", SharedSession.getInstance().code);
            }

            post.put("system", "android");
            post.put("version", String.valueOf(44));

            postData = new StringBuilder();
            // Keys are written unencoded and values are URL-encoded; a null value makes encode
            // throw, which falls to the generic catch below.
            for (Map.Entry<String, String> param : post.entrySet()) {
                postData.append(param.getKey());
                postData.append('=');
                postData.append(URLEncoder.encode(param.getValue(), "UTF8"));
                postData.append("&");
            }

            Log.w(TAG, "Request " + destUrl + " ");
            URL url = new URL(serverUrl(destUrl));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Only the connect phase is limited, to 60000 ms (60 s).
            connection.setConnectTimeout(60000);
            // Because system and version are always present, the body is never empty, so length()
            // - 1 is never negative.
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            // the trailing '&' is left out
            wr.write(postData.toString().getBytes(), 0, postData.toString().length() - 1);
            wr.flush();
            wr.close();

            // convert input stream to string
            response = convertStreamToString(new BufferedInputStream(connection.getInputStream()));
            // getInputStream throws an IOException for error status codes, so reaching this line
            // means a body was read; the code is only logged, not checked.
            Log.w(TAG, "Response state " + connection.getResponseCode() + " ");

        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            // Network failures and error responses end here and leave response null.
            Log.e(TAG, "IOException: " + e.toString());
        } catch (Exception e) {

            // postData is non-null once encoding has started, so an encoding failure logs the part
            // of the body built so far.
            if (postData != null) {
                Tools.crashlyticsLog(postData.toString());
            }

            Tools.logCrash(e);
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
        return response;
    }

    /**
     * With the system property smartschools.server set (for example "http://127.0.0.1:8123"), the
     * scheme, host and port of url are replaced with it; otherwise url is returned as written.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("smartschools.server");
        // indexOf("://") + 3 is the first host character, and the next '/' after it starts the
        // path. For a url ending in ".../mobile/login", only "/mobile/login" is appended to the
        // server value. A url with no '/' after the host gives -1, and substring throws.
        return server == null ? url : server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }

    /**
     * Each line gets "\n" appended, so a non-empty body ends with a newline. The reader uses the
     * platform's default charset. A read that fails partway gives null, not the part read.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // The stream is closed on both the success and the failure path.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
