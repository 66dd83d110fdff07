/*
 * Keeps one process-wide DialPlanParser built from the feature codes loaded by SettingsManager.
 * get builds it lazily with double-checked locking on a volatile field, so the Context matters
 * only on the first call; reset rebuilds it from current settings and replaces it.
 */
package com.elromex.starcommon.utils.dialplan;

import android.content.Context;

import com.elromex.starcommon.settings.SettingsManager;

public class DialPlanProvider {
    private static volatile DialPlanParser instance;

    public static DialPlanParser get(Context context) {
        DialPlanParser result = instance;
        if (result == null) {
            synchronized (DialPlanParser.class) {
                result = instance;
                if (result == null) {
                    instance = result = create(context);
                }
            }
        }

        return result;
    }

    public static synchronized void reset(Context context) {
        instance = create(context);
    }

    private static DialPlanParser create(Context context) {
        DialPlanConfig config = DialPlanConfig.fromSettings(
                new SettingsManager(context).loadFeatureCodes()
        );

        return new DialPlanParser(config);
    }
}
