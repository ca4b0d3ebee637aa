package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for com.google.firebase.messaging.FirebaseMessagingService (Firebase, not served in a
 * fitting version; nothing here reaches Google's push service). An Android service handling its
 * intents on a worker thread: action com.google.firebase.MESSAGING_EVENT delivers a message whose
 * data are the intent's string extras (onMessageReceived); action
 * com.google.firebase.messaging.NEW_TOKEN, sent by FirebaseInstanceId when it makes a token,
 * delivers the extra "token" (onNewToken).
 */
public class FirebaseMessagingService extends IntentService {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    public FirebaseMessagingService() {
        super("FirebaseMessagingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Every string extra becomes data here; Firebase leaves out reserved keys like
                // from and google.* ones.
                for (String key : extras.keySet()) {
                    String value = extras.getString(key);
                    if (value != null) data.put(key, value);
                }
            }
            onMessageReceived(new RemoteMessage(data));
        } else if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        }
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
