package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stands in for com.google.firebase.messaging.RemoteMessage (Firebase, not served in a fitting
 * version): a push message, made by whoever delivers it, carrying its data as key/value pairs.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
