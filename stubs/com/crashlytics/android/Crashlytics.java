package com.crashlytics.android;

import android.util.Log;

/**
 * Stands in for com.crashlytics.android.Crashlytics (Fabric Crashlytics, not served). There is no
 * crash reporting service to send to: what it is given is written to the Android log under the tag
 * "Crashlytics".
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        // The library's log(String) keeps the line for the next crash report and does not write it
        // to logcat.
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal exception", throwable);
    }
}
