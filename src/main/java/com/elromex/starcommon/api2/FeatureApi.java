package com.elromex.starcommon.api2;

import io.reactivex.Single;

import com.elromex.starcommon.models.FeatureCodes;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings are a flat string-to-string map for one account.
 */
@SuppressWarnings("unused")
public interface FeatureApi {

    /**
     * Returns Completable rather than a Single, so the caller gets no value back from a save.
     */
    io.reactivex.Completable saveSettings(int accountId, HashMap<String, String> settings);

    Single<Map<String, String>> getSettings(int accountId);

    Single<FeatureCodes> getFeatureCodes(int accountId);
}
