package io.fabric.sdk.android;

/**
 * Stands in for io.fabric.sdk.android.Fabric (Fabric SDK, not served). Crash reporting here is
 * com.crashlytics.android.Crashlytics writing to the Android log, which needs no setup, so it is
 * always ready.
 */
public class Fabric {

    public static boolean isInitialized() {
        // Always true in this stub; Fabric itself gives false until Fabric.with has run.
        return true;
    }
}
