/*
 * Turns each incoming Firebase Cloud Messaging payload into a system notification.
 * onMessageReceived reads the "message" and "q" data keys, passing null for a missing key.
 * showNotification then puts the text in the notification and hands "q" to WallpaperAdsActivity
 * through the tap intent.
 */
package com.torrero.loadup.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torrero.loadup.R;
import com.torrero.loadup.ui.WallpaperAdsActivity;

import java.util.Map;

/**
 * Service to respond to messages from Firebase Cloud Messaging
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Calling method to generate notification
        Map<String, String> data = remoteMessage.getData();

        showNotification(data.get("message"), data.get("q"));
    }

    //This method shows notification that opens WallpaperAdsActivity
    public void showNotification(String message, String query) {

        Intent intent = new Intent(getApplicationContext(), WallpaperAdsActivity.class);
        intent.putExtra("q", query);
        // The clock value cast to int keeps its low 32 bits. It serves as both the PendingIntent
        // request code and the notification id, so messages arriving at different milliseconds get
        // separate notifications. Each keeps its own "q" extra instead of overwriting an earlier
        // one.
        int requestCode = (int) System.currentTimeMillis();

        //FLAG_ACTIVITY_CLEAR_TOP used so that only one instance of the activity is on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{1000, 1000, 1000})
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(requestCode, notificationBuilder.build());
    }
}
