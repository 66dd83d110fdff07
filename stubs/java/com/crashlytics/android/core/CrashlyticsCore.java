/*
 * Stands in for CrashlyticsCore (com.crashlytics.sdk.android:crashlytics-core), whose SDK is
 * discontinued and whose repository can't be reached. The app always builds it disabled, so it
 * reports nothing.
 */
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    private CrashlyticsCore() {}

    public static class Builder {

        /**
         * Ignored: the stand-in never reports.
         */
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
