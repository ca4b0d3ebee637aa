package com.google.firebase;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Part of the stand-in for Firebase (com.google.firebase, not served in a fitting version); no
 * library counterpart. Firebase finds the running application by itself; this does the same, and
 * keeps the stand-in's state (the instance token, the subscribed topics) in the application's
 * shared preferences file "firebase_local".
 */
public final class LocalState {

    private LocalState() {
    }

    public static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }

    public static SharedPreferences preferences() {
        return context().getSharedPreferences("firebase_local", Context.MODE_PRIVATE);
    }
}
