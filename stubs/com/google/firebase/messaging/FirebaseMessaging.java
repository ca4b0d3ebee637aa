package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.LocalState;

import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for com.google.firebase.messaging.FirebaseMessaging (Firebase, not served in a fitting
 * version; nothing here reaches Google's push service). Keeps the set of topics this installation
 * is subscribed to (shared preferences file "firebase_local", key "topics"); each change is done
 * at once and answered by a completed Task.
 */
public class FirebaseMessaging {

    private static final String TOPICS = "topics";
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        change(topic, true);
        // Completed at once, nothing sent; Firebase's task completes only after its server
        // answers.
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        change(topic, false);
        return Tasks.forResult(null);
    }

    private synchronized void change(String topic, boolean subscribe) {
        SharedPreferences preferences = LocalState.preferences();
        Set<String> topics = new HashSet<>(preferences.getStringSet(TOPICS, new HashSet<String>()));
        if (subscribe) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        preferences.edit().putStringSet(TOPICS, topics).commit();
    }
}
