package com.google.firebase.iid;

import android.app.IntentService;
import android.content.Intent;

/**
 * Stands in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase, not served in a
 * fitting version). An Android service: an intent with action com.google.firebase.INSTANCE_ID_EVENT
 * (sent by FirebaseInstanceId when it makes a new token) calls onTokenRefresh on a worker thread.
 */
public class FirebaseInstanceIdService extends IntentService {

    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    public FirebaseInstanceIdService() {
        super("FirebaseInstanceIdService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
    }

    public void onTokenRefresh() {
    }
}
