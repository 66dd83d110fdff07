/*
 * Stands in for Crashlytics (com.crashlytics.sdk.android:crashlytics), whose SDK is discontinued
 * and whose repository can't be reached. The app always builds it with a disabled core, so it
 * reports nothing.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private Crashlytics() {}

    public static class Builder {

        /**
         * Ignored: the stand-in never reports.
         */
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
