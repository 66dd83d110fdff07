/*
 * Stands in for Fabric (io.fabric.sdk.android:fabric), whose SDK is discontinued and whose
 * repository can't be reached. The app builds its only kit, Crashlytics, disabled, so starting
 * Fabric does nothing here.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Fabric instance = new Fabric();

    private Fabric() {}

    /**
     * Does nothing with the kits.
     */
    public static Fabric with(Context context, Kit... kits) {
        return instance;
    }
}
