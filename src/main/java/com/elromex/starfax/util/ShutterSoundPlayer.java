/*
 * Fetches the system Vibrator once at construction and pulses it for 30 milliseconds on each
 * vibrate call.
 */
package com.elromex.starfax.util;

import android.content.Context;
import android.os.Vibrator;

public class ShutterSoundPlayer {

    private Vibrator vibrator;

    public ShutterSoundPlayer(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate() {
        vibrator.vibrate(30);
    }
}
