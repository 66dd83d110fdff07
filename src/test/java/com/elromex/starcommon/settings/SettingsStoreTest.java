/*
 * Round-trips values through SettingsStore, where each entry is a key with a type such as "local"
 * or "remote". It also checks SettingsManager's favourite user ids, the synced flag and flag
 * lookups.
 */
package com.elromex.starcommon.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.elromex.starfax.AppTestCase;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SettingsStoreTest extends AppTestCase {

    @Test
    public void valuesRoundTripByKeyAndType() {
        SettingsStore store = new SettingsStore(app);
        store.setString("CustomerName", "Acme", "local");
        store.setInteger("CustomerID", 42, "local");
        store.setBoolean("LoggingEnabled", false, "remote");

        assertEquals("Acme", store.getString("CustomerName", "local", null));
        assertEquals(42, store.getInt("CustomerID", "local", 0));
        assertFalse(store.getBoolean("LoggingEnabled", "remote", true));
        // A missing key returns the default passed in.
        assertEquals("fallback", store.getString("Missing", "local", "fallback"));

        ContentValues local = store.getValuesByType("local");
        // Only the two "local" entries are counted; the remote boolean is kept apart by its type.
        assertEquals(2, local.size());
        assertEquals("Acme", local.getAsString("CustomerName"));

        // A second write of a key replaces the first.
        store.setString("CustomerName", "Other", "local");
        assertEquals("Other", store.getString("CustomerName", "local", null));
        assertEquals(2, store.getValuesByType("local").size());

        // hasKey takes no type, while removeKey names one.
        assertTrue(store.hasKey("CustomerID"));
        store.removeKey("CustomerID", "local");
        assertFalse(store.hasKey("CustomerID"));

        // clearAll empties every type, not just the one checked after it.
        store.clearAll();
        assertEquals(0, store.getValuesByType("remote").size());
    }

    @Test
    public void managerKeepsFavouritesAndSyncedFlag() {
        SettingsManager manager = new SettingsManager(app);
        assertEquals(Collections.emptyList(), manager.getFavoriteUserIds());

        manager.setFavoriteUserIds(Arrays.asList(12, 7, 30));
        // addFavoriteUserId appends, and removeFavoriteUserId removes by value: 7 is an id, not an
        // index, giving 12, 30, 5.
        manager.addFavoriteUserId(5);
        manager.removeFavoriteUserId(7);
        assertEquals(Arrays.asList(12, 30, 5), manager.getFavoriteUserIds());

        // A fresh store starts as synced.
        assertTrue(SettingsManager.isSettingsSynced(app));
        SettingsManager.setSettingsSynced(app, false);
        assertFalse(SettingsManager.isSettingsSynced(app));

        // Nothing is stored in this test, yet the two remote flags read true and false.
        assertTrue(manager.getFlag("LoggingEnabled", "remote"));
        assertFalse(manager.getFlag("NotificationsEnabled", "remote"));
    }
}
