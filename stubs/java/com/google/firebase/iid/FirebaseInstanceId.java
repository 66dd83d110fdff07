/*
 * Stands in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid), which is served
 * only from Google's Maven repository and can't be had here. The token is made on the device: a
 * random UUID kept in the application's SharedPreferences until deleteInstanceId. Real Firebase
 * finds the application through its init provider; this stand-in asks ActivityThread for it.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFERENCES = "com.google.firebase.iid.FirebaseInstanceId";
    private static final String TOKEN = "token";
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Returns the stored token, making one first when there is none.
     */
    public synchronized String getToken() {
        SharedPreferences preferences = preferences();
        String token = preferences.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(TOKEN, token).commit();
        }
        return token;
    }

    /**
     * Forgets the token; the next getToken makes a new one.
     */
    public synchronized void deleteInstanceId() throws IOException {
        preferences().edit().remove(TOKEN).commit();
    }

    private static SharedPreferences preferences() {
        return ActivityThread.currentApplication().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
