/*
 * Drives SettingsActivity in Robolectric for a signed-in user. Preference rows are found by title
 * in SettingsFragment's RecyclerView and tapped. Each effect is then checked where it lands: in
 * SettingsStore, in recorded sync requests and on the server, in the log mail's chooser intent, or
 * in the fragment shown in R.id.content. Only positions that are laid out have view holders, so
 * finding a row scrolls to each position in turn and forces a layout.
 */
package com.elromex.starfax.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starcommon.settings.SettingsProvider;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.utils.dialplan.DialPlanParser;
import com.elromex.starfax.AppTestCase;
import com.elromex.starfax.R;
import com.elromex.starfax.account.AccountSettings;
import com.elromex.starfax.api.FaxApi;
import com.elromex.starfax.faxes.FaxesProvider;
import com.elromex.starfax.syncadapters.FaxesSyncService;
import com.elromex.starfax.syncadapters.SettingsSyncService;
import com.elromex.starfax.ui.MainActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class SettingsActivityTest extends AppTestCase {

    @Test
    public void changedSettingsAreStoredAndSyncedToTheServer() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        runSync(SettingsSyncService.class, SettingsProvider.getAuthority());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settings).performClick();
        // The settings button only records an intent, so the screen is built from it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        RecyclerView preferences = preferences(screen);

        // The fax numbers are offered formatted; the second one is chosen.
        assertEquals("(941) 555-0101", summary(preferences, "Default fax number"));
        tap(preferences, "Default fax number");
        // The default-number row opens a list dialog of the user's numbers; position 1 holds the
        // second number, in the same format.
        ListView numbers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("(941) 555-0111", numbers.getItemAtPosition(1));
        numbers.performItemClick(numbers.getChildAt(1), 1, 1);
        // Each tap flips a two-state preference: notifications and logging end false, and
        // black-and-white pages end true.
        tap(preferences, "Notifications");
        tap(preferences, "Black and white pages");
        tap(preferences, "Logging");

        // A fresh SettingsStore reads what the screen saved; values are fetched with the "remote"
        // argument and come back as strings.
        SettingsStore store = new SettingsStore(app);
        assertEquals("(941) 555-0111", store.getString("DefaultFaxDID", "remote", null));
        assertEquals("false", store.getString("EnableNotifications", "remote", null));
        assertEquals("true", store.getString("EnabledBlackAndWhiteImage", "remote", null));
        assertEquals("false", store.getString("LoggingEnabled", "remote", null));
        // Local changes leave the settings marked unsynced until the settings sync runs.
        assertFalse(SettingsManager.isSettingsSynced(app));
        // Each of the four changes asks the sync framework for an upload.
        ShadowContentResolver.Status sync = null;
        // Polls up to 100 times, idling the main looper and sleeping 20 ms each time, until
        // ShadowContentResolver has recorded at least four requests for this account and the
        // settings authority.
        for (int i = 0; i < 100 && (sync == null || sync.syncRequests < 4); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            sync = ShadowContentResolver.getStatus(new AccountSettings(app).getAccount(), SettingsProvider.getAuthority());
        }
        assertTrue(sync.syncRequests >= 4);

        // Running the settings sync uploads the stored values, and FaxApi reads back the server's
        // copy.
        runSync(SettingsSyncService.class, SettingsProvider.getAuthority());
        Map<String, String> onServer = FaxApi.getInstance(app).getSettings(2001).blockingGet();
        // The server's number is compared after stripInvalidChars, so only its digits must match.
        assertEquals("9415550111", DialPlanParser.stripInvalidChars(onServer.get("DefaultFaxDID")));
        assertEquals("false", onServer.get("EnableNotifications"));
        assertEquals("true", onServer.get("EnabledBlackAndWhiteImage"));
        assertEquals("false", onServer.get("LoggingEnabled"));
        // A completed sync clears the unsynced mark.
        assertTrue(SettingsManager.isSettingsSynced(app));
    }

    @Test
    public void sendLogMailsTheZippedLogsThroughTheFileProvider() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(preferences(screen), "Send log to support");

        // The mail is built in the background while a progress dialog shows.
        Intent chooser = null;
        // The mail is built in the background, so the loop idles and checks for a started activity
        // up to 250 times, 20 ms apart, about five seconds.
        for (int i = 0; i < 250 && chooser == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(screen).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT; the message/rfc822 type
        // asks for mail apps.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(Arrays.asList("support@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Fax v 1.0.10 Android logs", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body names the user's email and id, the customer, and the formatted fax numbers.
        assertTrue(body, body.contains("(alice@harbor.test | 2001)"));
        assertTrue(body, body.contains("CustomerID: 4100 (Harbor Logistics)"));
        assertTrue(body, body.contains("DIDs: (941) 555-0101, (941) 555-0111"));

        // The attachment is a content URI served by the app's FileProvider, so it is opened
        // through the content resolver and read as a zip that has at least one entry.
        Uri logs = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.elromex.starfax.FileProvider/logs/logs.zip", logs.toString());
        try (InputStream in = app.getContentResolver().openInputStream(logs);
             ZipInputStream zip = new ZipInputStream(in)) {
            assertNotNull(zip.getNextEntry());
        }

        // The screen is destroyed (the device turned, say) after the mail is built in the
        // background but before it is handed on: nothing is started from the gone screen.
        List<Runnable> background = new ArrayList<>();
        // overrideExecutor collects AsyncTask background work in the list instead of running it,
        // so the test decides when that work runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<SettingsActivity> second = Robolectric.buildActivity(SettingsActivity.class).setup();
        tap(preferences(second.get()), "Send log to support");
        // Runs the queued background part by hand; its result waits on the main looper, which is
        // idled only after the screen is destroyed, so the gone screen must start nothing then.
        background.get(0).run();
        second.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(second.get()).getNextStartedActivity());
    }

    @Test
    public void theAppInfoOpensTheAcknowledgments() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The app-info row is titled with the version string.
        tap(preferences(screen), "v1.0.10");

        // The acknowledgments replace the settings fragment in R.id.content.
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(shown instanceof AcknowledgmentsFragment);
        TextView about = shown.getView().findViewById(R.id.about);
        assertTrue(about.getText().toString().startsWith("The app is built with open source software"));
        // Its toolbar's back arrow returns to the settings.
        ViewGroup toolbar = shown.getView().findViewById(R.id.toolbar);
        // The back arrow is an ImageButton child of the toolbar; every such child is clicked,
        // since the test does not single it out.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Idling runs the back navigation, so the settings fragment is in R.id.content again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SettingsFragment);
    }

    @Test
    public void withoutFaxNumbersTheDefaultNumberTellsWhy() throws Exception {
        signIn("erin@harbor.test", "Miami2019x");
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(preferences(screen), "Default fax number");

        Dialog dialog = ShadowDialog.getLatestDialog();
        // A framework AlertDialog, not the support one, explains the lack of fax numbers, and its
        // shadow supplies the message.
        assertTrue(dialog instanceof android.app.AlertDialog);
        assertEquals(screen.getString(R.string.dialog_msg_no_fax_number2),
                shadowOf((android.app.AlertDialog) dialog).getMessage().toString());
    }

    private static RecyclerView preferences(SettingsActivity screen) {
        // Idles first so the settings fragment's list is created and filled.
        shadowOf(Looper.getMainLooper()).idle();
        return ((SettingsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content)).getListView();
    }

    private static View row(RecyclerView preferences, String title) {
        List<String> titles = new ArrayList<>();
        // Scrolls to each position, idles and forces a measure and layout at the list's current
        // size, so the holder for that position exists; rows without a title view are kept as
        // empty strings in the failure message, which lists every title seen.
        for (int i = 0; i < preferences.getAdapter().getItemCount(); i++) {
            preferences.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            preferences.measure(View.MeasureSpec.makeMeasureSpec(preferences.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(preferences.getHeight(), View.MeasureSpec.EXACTLY));
            preferences.layout(preferences.getLeft(), preferences.getTop(), preferences.getRight(), preferences.getBottom());
            View row = preferences.findViewHolderForAdapterPosition(i).itemView;
            TextView titleView = row.findViewById(android.R.id.title);
            if (titleView != null && title.equals(titleView.getText().toString())) {
                return row;
            }
            titles.add(titleView != null ? titleView.getText().toString() : "");
        }
        throw new AssertionError("no preference " + title + " in " + titles);
    }

    private static String summary(RecyclerView preferences, String title) {
        // Reads the standard summary view of the row with that title.
        return ((TextView) row(preferences, title).findViewById(android.R.id.summary)).getText().toString();
    }

    private static void tap(RecyclerView preferences, String title) {
        row(preferences, title).performClick();
        // Idling lets the dialog, screen change or saved value the click causes take effect before
        // the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
