package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.LocalState;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.UUID;

/**
 * Stands in for com.google.firebase.iid.FirebaseInstanceId (Firebase, not served in a fitting
 * version; Google's push service cannot be reached). The token is made on this device the first
 * time it is asked for and kept, so it stays the same for the installation; a new token is
 * announced, as Firebase does, to the application's services that take
 * com.google.firebase.MESSAGING_EVENT (onNewToken) and com.google.firebase.INSTANCE_ID_EVENT
 * (onTokenRefresh).
 */
public class FirebaseInstanceId {

    private static final String TOKEN = "token";
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        SharedPreferences preferences = LocalState.preferences();
        String token = preferences.getString(TOKEN, null);
        if (token == null) {
            // This is a random UUID made on the device, which no push service knows. The library's
            // getToken asks Firebase for one and gives null until it has it.
            token = UUID.randomUUID().toString();
            preferences.edit().putString(TOKEN, token).commit();
            announce(token);
        }
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = getToken();
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private static void announce(String token) {
        Context context = LocalState.context();
        startServices(context, FirebaseMessagingService.ACTION_MESSAGING_EVENT,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                        .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token));
        startServices(context, FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT,
                new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT));
    }

    /**
     * Sends the intent to each service of the application that takes the given action.
     */
    private static void startServices(Context context, String action, Intent intent) {
        Intent filter = new Intent(action).setPackage(context.getPackageName());
        for (ResolveInfo service : context.getPackageManager().queryIntentServices(filter, 0)) {
            context.startService(new Intent(intent)
                    .setClassName(service.serviceInfo.packageName, service.serviceInfo.name));
        }
    }
}
