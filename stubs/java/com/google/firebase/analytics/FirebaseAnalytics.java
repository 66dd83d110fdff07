/*
 * Stands in for Firebase Analytics (com.google.firebase:firebase-analytics), which is served only
 * from Google's Maven repository and can't be had here. Only the members the app calls are
 * declared, and events are only logged through slf4j; nothing is sent anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FirebaseAnalytics {
    private static final Logger log = LoggerFactory.getLogger(FirebaseAnalytics.class);
    private static volatile FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    /**
     * The context is ignored here, unlike Firebase, which needs it.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        FirebaseAnalytics local = instance;
        if (local == null) {
            synchronized (FirebaseAnalytics.class) {
                local = instance;
                if (local == null) {
                    instance = local = new FirebaseAnalytics();
                }
            }
        }
        return local;
    }

    public void logEvent(String name, Bundle params) {
        log.info("Analytics event {}: {}", name, params);
    }
}
