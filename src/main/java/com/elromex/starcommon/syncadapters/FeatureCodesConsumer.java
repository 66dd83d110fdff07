/*
 * Success callback for the feature-code download: it saves the codes through the SettingsManager
 * passed to create, logs, then resets the dial plan provider for the adapter's context. It is
 * built per sync by BaseSettingsSyncAdapter and runs inside that Rx chain.
 */
package com.elromex.starcommon.syncadapters;

import io.reactivex.functions.Consumer;

import com.elromex.starcommon.models.FeatureCodes;
import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starcommon.utils.dialplan.DialPlanProvider;

final class FeatureCodesConsumer implements Consumer<FeatureCodes> {

    private final BaseSettingsSyncAdapter syncAdapter;
    private final SettingsManager settings;

    private FeatureCodesConsumer(BaseSettingsSyncAdapter syncAdapter, SettingsManager settings) {
        this.syncAdapter = syncAdapter;
        this.settings = settings;
    }

    public static Consumer<FeatureCodes> create(BaseSettingsSyncAdapter syncAdapter, SettingsManager settings) {
        return new FeatureCodesConsumer(syncAdapter, settings);
    }

    @Override
    public void accept(FeatureCodes codes) {
        settings.saveFeatureCodes(codes);
        BaseSettingsSyncAdapter.LOG.info("Feature codes successfully saved into settings");
        // Runs only after the save returns; if saveFeatureCodes throws, the reset is skipped and
        // doOnSuccess turns the exception into an error of the sync chain.
        DialPlanProvider.reset(syncAdapter.getContext());
    }
}
