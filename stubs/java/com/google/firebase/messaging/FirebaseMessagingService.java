/*
 * Stands in for Firebase Cloud Messaging's FirebaseMessagingService
 * (com.google.firebase:firebase-messaging), which is served only from Google's Maven repository and
 * can't be had here. Nothing delivers messages: whoever plays Firebase calls onMessageReceived with
 * a RemoteMessage built from the message's data map.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Called for each message; does nothing here.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
