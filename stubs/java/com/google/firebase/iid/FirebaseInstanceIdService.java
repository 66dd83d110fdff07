/*
 * Stands in for Firebase's FirebaseInstanceIdService (com.google.firebase:firebase-iid), which is
 * served only from Google's Maven repository and can't be had here. Nothing calls onTokenRefresh
 * but whoever plays Firebase.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the instance ID token changes; does nothing here.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
