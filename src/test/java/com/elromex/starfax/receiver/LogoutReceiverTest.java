/*
 * Checks that logging out wipes the account's data. The test signs in, syncs faxes and contacts
 * and leaves a file in the cache, then logs out, sends the system's accounts-changed broadcast and
 * waits for the local logout-completed broadcast. The wipe completes asynchronously, and only that
 * broadcast tells when it is done, so settings, databases and cache are checked after it arrives.
 */
package com.elromex.starfax.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.contacts.ContactsProvider;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starfax.AppTestCase;
import com.elromex.starfax.account.AccountSettings;
import com.elromex.starfax.faxes.FaxDatabase;
import com.elromex.starfax.faxes.FaxesProvider;
import com.elromex.starfax.syncadapters.ContactsSyncService;
import com.elromex.starfax.syncadapters.FaxesSyncService;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class LogoutReceiverTest extends AppTestCase {

    @Test
    public void removingTheAccountWipesItsData() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        runSync(ContactsSyncService.class, ContactsProvider.getAuthority());
        // A stray cache file, to show that the wipe clears the cache directory too.
        assertTrue(new File(app.getCacheDir(), "page.jpg").createNewFile());

        final AtomicBoolean completed = new AtomicBoolean();
        // Registered before logout, so the completion broadcast cannot arrive unheard.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.set(true);
            }
        }, new IntentFilter("com.elromex.starfax.receiver.ACTION_LOGOUT_COMPLETED"));

        new AccountSettings(app).logout();
        // Runs what logout posted to the main looper, so the account is gone before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new AccountSettings(app).hasAccount());
        // The system announces the account change.
        app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        // Up to 500 rounds of 20 ms, about ten seconds, idling the looper each round so that
        // posted work and the completion broadcast are delivered.
        for (int i = 0; i < 500 && !completed.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(completed.get());

        SettingsStore settings = new SettingsStore(app);
        assertFalse(settings.hasKey("UserID"));
        assertFalse(settings.hasKey("CustomerID"));
        // A count of zero from each delete is taken as proof that the wipe left no faxes or users
        // behind.
        assertEquals(0, new FaxDatabase(app).deleteFiles());
        assertEquals(0, ContactsDatabase.getInstance(app).deleteUsers());
        assertFalse(new File(app.getCacheDir(), "page.jpg").exists());
    }
}
