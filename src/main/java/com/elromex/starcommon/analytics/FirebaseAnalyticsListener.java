/*
 * Sends analytics calls to Firebase Analytics by wrapping each name in a Bundle and logging it
 * under a fixed event name. Screens are logged as s2s_open_screen with screen_name, and events as
 * s2s_tap_view with view_label.
 */
package com.elromex.starcommon.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsListener implements AnalyticsListener {
    private final FirebaseAnalytics firebase;

    public FirebaseAnalyticsListener(Context context) {
        // The Firebase instance is obtained once here from the context, and every later call
        // reuses it.
        firebase = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void trackScreen(String screenName) {
        Bundle b = new Bundle();
        b.putString("screen_name", screenName);
        firebase.logEvent("s2s_open_screen", b);
    }

    @Override
    public void trackEvent(String eventName) {
        Bundle b = new Bundle();
        b.putString("view_label", eventName);
        firebase.logEvent("s2s_tap_view", b);
    }
}
