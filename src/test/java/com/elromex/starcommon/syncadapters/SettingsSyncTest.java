/*
 * Runs the settings sync after a real sign-in and checks both directions. A pull stores plain
 * options under "remote" and moves list-valued options into the contacts database. It stores
 * feature codes under their own type, and the dial plan reads them. A push, after local changes
 * are marked unsynced, sends them to the server and marks the settings synced again.
 */
package com.elromex.starcommon.syncadapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elromex.starcommon.api.ApiClient;
import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starcommon.settings.SettingsProvider;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.utils.dialplan.DialPlanProvider;
import com.elromex.starfax.AppTestCase;
import com.elromex.starfax.syncadapters.SettingsSyncService;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class SettingsSyncTest extends AppTestCase {

    @Test
    public void pullStoresOptionsListsAndFeatureCodes() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(SettingsSyncService.class, SettingsProvider.getAuthority());

        SettingsStore store = new SettingsStore(app);
        assertEquals("9415550101", store.getString("DefaultFaxDID", "remote", null));
        // Values are kept as text, so a boolean option reads back as "true".
        assertEquals("true", store.getValuesByType("remote").getAsString("EnableNotifications"));
        // Only the app's own category is pulled.
        assertNull(store.getString("Theme", "remote", null));

        ContactsDatabase contacts = ContactsDatabase.getInstance(app);
        // List-valued options become favourites, hidden locations and location order in the
        // contacts database. The raw FavoriteNumbers value is not kept in the store.
        assertEquals(Arrays.asList("10102", "20201"), contacts.getFavoriteNumbers());
        assertEquals(Arrays.asList(13), contacts.getHiddenLocationIds());
        assertEquals(Arrays.asList(11, 12, 13), contacts.getOrderedLocationIds());
        assertFalse(store.getValuesByType("remote").containsKey("FavoriteNumbers"));

        // Feature codes are stored under the "feature_codes" type; the dial plan built from them
        // groups the dialled digits as asserted.
        assertEquals("2", store.getString("Prefix Digit Length", "feature_codes", null));
        assertEquals("12-7-012", DialPlanProvider.get(app).parse("127012", false, true).getNumber());
    }

    @Test
    public void pushSavesLocalChangesOnTheServer() throws Exception {
        ApiClient api = signIn("dan@harbor.test", "Dock-Pass-44");
        // The first sync pulls this account's settings, so the local changes below are made on top
        // of them.
        runSync(SettingsSyncService.class, SettingsProvider.getAuthority());

        new SettingsStore(app).setString("DefaultFaxDID", "8135550104", "remote");
        ContactsDatabase.getInstance(app).insertFavorite("10101");
        ContactsDatabase.getInstance(app).insertHiddenLocation(12);
        // Marking the settings unsynced makes the next sync push them.
        SettingsManager.setSettingsSynced(app, false);
        runSync(SettingsSyncService.class, SettingsProvider.getAuthority());

        // Reads user 2004's settings back as the server now holds them; an option not changed here
        // is still present.
        Map<String, String> onServer = api.getSettings(2004).blockingGet();
        assertEquals("8135550104", onServer.get("DefaultFaxDID"));
        assertEquals("true", onServer.get("EnabledBlackAndWhiteImage"));
        assertEquals("10101", onServer.get("FavoriteNumbers"));
        assertEquals("12", onServer.get("HiddenLocationIDs"));
        // A successful push sets the synced flag again.
        assertTrue(SettingsManager.isSettingsSynced(app));
    }
}
