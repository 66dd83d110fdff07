/*
 * Applies a settings map downloaded from the server. The three list keys are taken out of the map
 * with remove, so the map passed in is changed. Each non-empty one replaces the matching data in
 * ContactsDatabase. The remaining entries are written to the settings store as "remote" values,
 * and the synced flag is set so later syncs keep downloading.
 */
package com.elromex.starcommon.syncadapters;

import android.text.TextUtils;

import io.reactivex.functions.Consumer;

import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.settings.SettingsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

final class RemoteSettingsConsumer implements Consumer<Map<String, String>> {

    private final BaseSettingsSyncAdapter syncAdapter;
    private final SettingsStore settings;

    private RemoteSettingsConsumer(BaseSettingsSyncAdapter syncAdapter, SettingsStore settings) {
        this.syncAdapter = syncAdapter;
        this.settings = settings;
    }

    public static Consumer<Map<String, String>> create(BaseSettingsSyncAdapter syncAdapter, SettingsStore settings) {
        return new RemoteSettingsConsumer(syncAdapter, settings);
    }

    @Override
    public void accept(Map<String, String> remoteSettings) {

        ContactsDatabase db = ContactsDatabase.getInstance(syncAdapter.getContext());

        /* обрабатываем фавориты */
        String removedFavorites = remoteSettings.remove("FavoriteNumbers");
        // A missing or empty value leaves the stored favorites untouched; otherwise they are
        // deleted and replaced, e.g. "100,200" inserts ["100","200"].
        if (!TextUtils.isEmpty(removedFavorites)) {
            db.deleteFavorites();
            // Tokens are not trimmed, so "100, 200" stores " 200"; split also drops trailing empty
            // strings, so "100,200," still gives two items.
            db.insertFavorites(new ArrayList<>(Arrays.asList(removedFavorites.split(","))));
        }

        /* обрабатываем hidden location ids */
        String locationIDs = remoteSettings.remove("HiddenLocationIDs");
        // Old hidden ids are deleted first, then the ids that parse are inserted; "3,x,5" logs one
        // error and inserts [3,5], and "3,,5" fails on the empty middle token the same way.
        if (!TextUtils.isEmpty(locationIDs)) {
            db.deleteHiddenLocations();
            ArrayList<Integer> ids = new ArrayList<>();
            for (String id: locationIDs.split(",")) {
                try {
                    ids.add(Integer.parseInt(id));
                } catch (NumberFormatException e) {
                    BaseSettingsSyncAdapter.LOG.error("Failed to parse hidden location id number\n", e);
                }
            }
            db.insertHiddenLocations(ids);
        }

        /* обрабатываем order ids */
        String locationOrder = remoteSettings.remove("LocationOrder");
        // Same parsing as the hidden ids, but no delete runs before insertOrderLocations here.
        if (!TextUtils.isEmpty(locationOrder)) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (String id: locationOrder.split(",")) {
                try {
                    ids.add(Integer.parseInt(id));
                } catch (NumberFormatException e) {
                    BaseSettingsSyncAdapter.LOG.error("Failed to parse ordered location id number\n", e);
                }
            }
            db.insertOrderLocations(ids);
        }

        // Only keys other than the three removed above reach the settings store, stored under the
        // "remote" type.
        settings.setValues(remoteSettings, "remote", false);
        // Set last, so an exception thrown by any earlier step leaves the flag unset.
        settings.setBoolean("IsSettingsSynced", true, "default", false);
        BaseSettingsSyncAdapter.LOG.info("Remote settings was synced successfully");
    }
}
