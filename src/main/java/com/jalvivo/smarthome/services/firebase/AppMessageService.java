/*
 * Turns each incoming FCM message into a system notification whose title and text come from the
 * message's data payload; tapping it opens MainActivity. Only the data map is read, so a message
 * carrying only a notification payload yields an empty title and text.
 */
package com.jalvivo.smarthome.services.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jalvivo.smarthome.MainActivity;
import com.jalvivo.smarthome.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class AppMessageService extends FirebaseMessagingService {

    private static final String TAG = AppMessageService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Receive message: " + remoteMessage.toString());
        createNotification(remoteMessage);
    }


    private void createNotification(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();
        Log.d(TAG, data.toString());
        // Map.get returns null for a missing key, which gives a notification without that title or
        // text rather than an error.
        String type = data.get("type");
        String title = data.get("title");
        String body = data.get("body");
        String message = data.get("message");

        Intent intent = MainActivity.getStartIntent(this);
        // CLEAR_TOP reuses a MainActivity already in the task and closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent resultIntent = PendingIntent
                .getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri notificationSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_app)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(notificationSoundURI)
                .setContentIntent(resultIntent);

        // DEFAULT_ALL requests the default sound, vibration and lights on top of the builder
        // settings.
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every message uses id 0, so each new one replaces the previous notification instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
