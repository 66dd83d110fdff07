/*
 * Completion action for the settings upload: it marks settings as synced for the adapter's
 * context, so the next onPerformSync downloads settings instead of uploading them, then logs.
 */
package com.elromex.starcommon.syncadapters;

import io.reactivex.functions.Action;

import com.elromex.starcommon.settings.SettingsManager;

final class SyncSuccessAction implements Action {

    private final BaseSettingsSyncAdapter syncAdapter;

    private SyncSuccessAction(BaseSettingsSyncAdapter syncAdapter) {
        this.syncAdapter = syncAdapter;
    }

    public static Action create(BaseSettingsSyncAdapter syncAdapter) {
        return new SyncSuccessAction(syncAdapter);
    }

    @Override
    public void run() {
        // Runs only through doOnComplete, so an upload that ends in error never sets the flag.
        SettingsManager.setSettingsSynced(syncAdapter.getContext(), true);
        BaseSettingsSyncAdapter.LOG.info("Remote settings was synced successfully");
    }
}
