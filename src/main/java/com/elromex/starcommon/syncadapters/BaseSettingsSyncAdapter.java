/*
 * Android sync adapter that syncs user settings with the server in one of two directions and
 * downloads feature codes at the same time. Each onPerformSync first gets a FeatureApi from the
 * subclass through createApi, then checks the synced flag. If the flag is set, it downloads
 * settings into local storage (RemoteSettingsConsumer). Otherwise it uploads local values and sets
 * the flag when the upload completes (SyncSuccessAction). The feature-code download
 * (FeatureCodesConsumer) runs alongside either branch; the thread blocks until both finish, and a
 * local broadcast then reports completion. requestSync asks the framework to run this adapter now.
 */
package com.elromex.starcommon.syncadapters;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.elromex.starcommon.account.AccountHelperProvider;
import com.elromex.starcommon.api2.FeatureApi;
import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starcommon.settings.SettingsProvider;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.utils.Bootstrap;

import java.util.HashMap;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseSettingsSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Package-private and static so that the three helper classes in this package log through the
     * same logger.
     */
    static Logger LOG = LoggerFactory.getLogger(BaseSettingsSyncAdapter.class);
    /**
     * Replaced at the start of every onPerformSync; the build methods read it, so they must run
     * only after createApi has set it.
     */
    private FeatureApi api;

    public BaseSettingsSyncAdapter(Context context, boolean autoInitialize) {
        this(context, autoInitialize, false);
    }

    public BaseSettingsSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        LOG.info("onPerformSync started");
        // Started here and stopped after the sync, then logged as the sync's elapsed time.
        Bootstrap bootstrap = Bootstrap.create();
        api = createApi();

        Completable syncTasks;
        // Once settings have been synced, the server copy wins and is downloaded; before that,
        // local values are pushed up first so the server starts from them.
        if (SettingsManager.isSettingsSynced(getContext())) {
            syncTasks = buildLocalSettingsSync().subscribeOn(Schedulers.io());
        } else {
            syncTasks = buildRemoteSettingsSync().subscribeOn(Schedulers.io());
        }
        // Both completables run at the same time on the io scheduler; if either fails, the merged
        // one fails with that first error and the other is disposed.
        syncTasks = Completable.mergeArray(syncTasks, buildFeatureCodesSync().subscribeOn(Schedulers.io()));

        // Blocks the sync thread until the merge ends; blockingGet returns the error instead of
        // throwing, so a failure is only logged and the broadcast below is still sent.
        Throwable error = syncTasks.blockingGet();
        if (error != null) {
            LOG.error("Failed to sync settings\n", error);
        }

        bootstrap.stop();
        LOG.info("onPerformSync completed, time: {}", bootstrap.toString());

        // Sent after success and failure alike, through LocalBroadcastManager, so only receivers
        // in this app process get it.
        Intent intent = new Intent("com.elromex.starcommon.syncadapters.ACTION_SETTINGS_SYNC_COMPLETED");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    protected abstract FeatureApi createApi();

    private Completable buildLocalSettingsSync() {
        SettingsStore settings = new SettingsStore(getContext());
        // The user id comes from the "local" settings type, defaulting to 0 when it was never
        // stored.
        Integer userId = settings.getInt("UserID", "local", 0);
        // doOnSuccess writes the downloaded map into local storage; toCompletable then drops the
        // value so the result can be merged with the feature-code task.
        return api.getSettings(userId).doOnSuccess(RemoteSettingsConsumer.create(this, settings)).toCompletable();
    }

    /**
     * Every non-null "remote" value is copied, then the three list keys are added joined by
     * commas, for example favorites ["100","200"] become "100,200"; these puts replace any stored
     * keys of the same names.
     */
    private Completable buildRemoteSettingsSync() {
        /* перезаписываем настройки, которые должны синкаться с сервером */
        HashMap<String, String> settings = new HashMap<>();
        ContentValues remoteSettings = new SettingsStore(getContext()).getValuesByType("remote");
        for (String key : remoteSettings.keySet()) {
            String value = remoteSettings.getAsString(key);
            if (value != null) {
                settings.put(key, value);
            }
        }
        /* также нужно передать favorites */
        settings.put("FavoriteNumbers", StringUtils.join(ContactsDatabase.getInstance(getContext()).getFavoriteNumbers(), ','));
        /* hidden location_ids */
        settings.put("HiddenLocationIDs", StringUtils.join(ContactsDatabase.getInstance(getContext()).getHiddenLocationIds(), ','));
        /* location orders */
        settings.put("LocationOrder", StringUtils.join(ContactsDatabase.getInstance(getContext()).getOrderedLocationIds(), ','));

        // Same default of 0 for a missing user id as in the download path.
        Integer userID = new SettingsStore(getContext()).getInt("UserID", "local", 0);
        // The synced flag is set only when the upload completes; a failed upload leaves it unset,
        // so the next sync tries the upload again.
        return api.saveSettings(userID, settings).doOnComplete(SyncSuccessAction.create(this));
    }

    private Completable buildFeatureCodesSync() {
        SettingsManager settings = new SettingsManager(getContext());
        Integer customerID = settings.loadSettings().getCustomerID();
        // Without a customer id this task fails at once; through mergeArray that fails the whole
        // sync, and the settings task running beside it is disposed.
        if (customerID == null) {
            LOG.warn("no customerID");
            return Completable.error(new IllegalStateException("Failed to retrieve the 'customerID' from settings"));
        }

        return api.getFeatureCodes(customerID)
                .doOnSuccess(FeatureCodesConsumer.create(this, settings))
                .toCompletable();
    }

    /**
     * Throws IllegalStateException when the application context does not implement
     * AccountHelperProvider; with no account it logs a warning and requests nothing.
     */
    public static void requestSync(Context context) {
        Context appContext = context.getApplicationContext();
        if (!(appContext instanceof AccountHelperProvider)) {
            throw new IllegalStateException("Context must implement AccountHelperProvider interface");
        }

        Account account = ((AccountHelperProvider) appContext).getAccountHelper().getAccount();
        if (account != null) {
            Bundle bundle = new Bundle();
            // MANUAL and EXPEDITED ask the framework to run this sync now instead of on its own
            // schedule.
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(account, SettingsProvider.getAuthority(), bundle);
        } else {
            LOG.warn("Can't find account");
        }
    }
}
