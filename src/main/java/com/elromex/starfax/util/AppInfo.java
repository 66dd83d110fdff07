package com.elromex.starfax.util;

import android.content.Context;
import android.os.Build;

import com.elromex.starfax.R;

import java.util.Calendar;

public class AppInfo {
    private static final long APP_BUILD_TIMESTAMP = 1558705296586L;

    public static String getCopyright(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(APP_BUILD_TIMESTAMP);
        return context.getString(R.string.copyright, calendar.get(Calendar.YEAR));
    }

    /**
     * Multi-line diagnostic block. No space precedes the closing bar, giving "StarFax
     * v1.0.10==========".
     */
    public static String getDeviceInfo() {
        return "========== StarFax " + getVersion() + "==========\n" +
                " OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")\n" +
                " OS API Level: " + Build.VERSION.SDK_INT + "\n" +
                " Device: " + Build.DEVICE + "\n" +
                " Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")\n" +
                " RELEASE: " + Build.VERSION.RELEASE + "\n" +
                " BRAND: " + Build.BRAND + "\n" +
                " DISPLAY: " + Build.DISPLAY + "\n" +
                " UNKNOWN: " + Build.UNKNOWN + "\n" +
                " HARDWARE: " + Build.HARDWARE + "\n" +
                " Build ID: " + Build.ID + "\n" +
                " MANUFACTURER: " + Build.MANUFACTURER + "\n" +
                " SERIAL: " + Build.SERIAL + "\n" +
                " USER: " + Build.USER + "\n" +
                " HOST: " + Build.HOST + "\n" +
                "==================================================";
    }

    public static String getVersion() {
        // Hard-coded here, not read from the package info.
        return "v1.0.10";
    }
}
