package com.elromex.starcommon.api2;

import b.b.j;

import com.elromex.starcommon.models.FeatureCodes;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings are a flat string-to-string map for one account.
 */
@SuppressWarnings("unused")
public interface FeatureApi {

    /**
     * Returns b.b.a_2 rather than a j, so the caller gets no value back from a save.
     */
    b.b.a_2 saveSettings(int accountId, HashMap<String, String> settings);

    j<Map<String, String>> getSettings(int accountId);

    j<FeatureCodes> getFeatureCodes(int accountId);
}
