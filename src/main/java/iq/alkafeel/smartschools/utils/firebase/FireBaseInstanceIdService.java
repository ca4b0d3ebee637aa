/*
 * Firebase instance-ID service that logs the registration token when it is refreshed. On API 26
 * and newer it also registers the app's three notification channels (notices, messages and
 * updates), each with high importance and vibration. The channel IDs come from
 * FirebaseMessagingService, which posts to those channels and registers the same set in its
 * onNewToken, so the IDs and settings in both places must match.
 */
package iq.alkafeel.smartschools.utils.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FireBaseInstanceIdService extends FirebaseInstanceIdService {

    final String TAG = "InstanceIdService";

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + token);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26, so on older versions nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mNotificationChannel = new NotificationChannel(FirebaseMessagingService.NOTIFICATION_CHANNEL_ID,
                    "التبليغات",
                    NotificationManager.IMPORTANCE_HIGH);
            mNotificationChannel.enableVibration(true);
            mNotificationChannel.setDescription("اشعارات التبليغات العلمية و الادارية");

            // MESSAGES CHANNEL
            NotificationChannel mMessagesChannel = new NotificationChannel(FirebaseMessagingService.MESSAGES_CHANNEL_ID,
                    "الرسائل",
                    NotificationManager.IMPORTANCE_HIGH);
            mMessagesChannel.enableVibration(true);
            mMessagesChannel.setDescription("اشعارات الرسائل");

            // UPDATES CHANNEL
            NotificationChannel mUpdatesChannel = new NotificationChannel(FirebaseMessagingService.UPDATES_CHANNEL_ID,
                    "التحديثات",
                    NotificationManager.IMPORTANCE_HIGH);
            mUpdatesChannel.enableVibration(true);
            mUpdatesChannel.setDescription("اشعارات التحديثات على معلومات الطلاب مثل الدرجات و الغيابات");


            // Creating a channel whose ID already exists only updates its name and description, so
            // running this on every token refresh adds no duplicates.
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mNotificationChannel);
                mNotificationManager.createNotificationChannel(mMessagesChannel);
                mNotificationManager.createNotificationChannel(mUpdatesChannel);
            }
        }

    }

}
