/*
 * Robolectric tests that drive the fax list screen of MainActivity: each signs in, runs the sync
 * services, opens the screen and then reads or taps the cards in the RecyclerView of the received
 * tab (0) or the sent tab (1). Cards are read through the list, card and text helpers.
 * Asynchronous work is awaited with waitUntil or by idling the main looper. The tests cover how
 * cards render, pull-to-refresh requesting a sync, opening a PDF through a FileProvider and its
 * cache, queuing downloads after the storage permission is granted, deleting, keeping a selection
 * stable when a fax arrives, and not opening a viewer after the screen is destroyed.
 */
package com.elromex.starfax.ui.faxlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elromex.starcommon.contacts.ContactsProvider;
import com.elromex.starfax.AppTestCase;
import com.elromex.starfax.R;
import com.elromex.starfax.account.AccountSettings;
import com.elromex.starfax.api.FaxApi;
import com.elromex.starfax.faxes.FaxDatabase;
import com.elromex.starfax.faxes.FaxesProvider;
import com.elromex.starfax.models.FaxFile;
import com.elromex.starfax.syncadapters.ContactsSyncService;
import com.elromex.starfax.syncadapters.FaxesSyncService;
import com.elromex.starfax.ui.MainActivity;


import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * signIn, runSync, waitUntil and the app context are inherited from AppTestCase and are not
 * defined here.
 */
public class FaxListFragmentTest extends AppTestCase {
    @Test
    public void tabsListTheServersFaxesAsCardsAndPullSyncsAgain() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(ContactsSyncService.class, ContactsProvider.getAuthority());
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        FaxFragment faxes = openFaxScreen();
        RecyclerView received = list(faxes, 0);
        RecyclerView sent = list(faxes, 1);
        // getChildCount counts only the cards laid out, so waiting for 2 and 3 also proves the
        // tall screen fits every card.
        waitUntil(() -> received.getChildCount() == 2 && sent.getChildCount() == 3);

        // Received: the sender's name (when the number is a user's) and number.
        assertEquals(Arrays.asList("Bob Tran", "(941) 555-0102", date("2019-05-21T09:05:00Z"), "1"), card(received, 0));
        assertEquals(Arrays.asList("", "(212) 555-0188", date("2019-05-20T14:32:00Z"), "2"), card(received, 1));
        // Sent and Outbox: the recipient; an Outbox fax shows its state, a failed one its reason.
        assertEquals(Arrays.asList("", "(713) 555-0166", date("2019-05-23T08:30:00Z"), "2"), card(sent, 0));
        // The failed fax's reason takes the slot where other cards show their date.
        assertEquals(Arrays.asList("", "(617) 555-0123", "No answer", "1"), card(sent, 1));
        assertEquals(Arrays.asList("", "(305) 555-0142", date("2019-05-21T16:47:00Z"), "3"), card(sent, 2));
        // Background resources, in card order: pending Outbox, failed, then normal sent.
        assertEquals(R.drawable.fax_card_item_bg_unsent, shadowOf(sent.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.fax_card_item_bg_error, shadowOf(sent.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.fax_card_item_bg_normal, shadowOf(sent.getChildAt(2).getBackground()).getCreatedFromResId());
        // The empty placeholder stays hidden while the Received list has cards; the delete test
        // checks the opposite case.
        assertEquals(View.GONE, faxes.pagerAdapter.getFragment(0).getView().findViewById(R.id.emptyView).getVisibility());

        // The user pulls the Received list down: a sync is requested, and its end stops the spinner.
        Account account = new AccountSettings(app).getAccount();
        // The count is recorded first because sign-in and the earlier syncs may already have
        // requested syncs; comparing with +1 then isolates the pull.
        int requests = ShadowContentResolver.getStatus(account, FaxesProvider.getAuthority()).syncRequests;
        SwipeRefreshLayout refresh = faxes.pagerAdapter.getFragment(0).getView().findViewById(R.id.refreshLayout);
        pullDown(refresh);
        // The spinner is on right after the pull, before any sync has run, and stays on until the
        // sync below finishes.
        assertTrue(refresh.isRefreshing());
        assertEquals(requests + 1, ShadowContentResolver.getStatus(account, FaxesProvider.getAuthority()).syncRequests);
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        waitUntil(() -> !refresh.isRefreshing());
    }

    @Test
    public void tappingACardOpensItsPdfAndDownloadQueuesTheSelected() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        FaxFragment faxes = openFaxScreen();
        RecyclerView received = list(faxes, 0);
        waitUntil(() -> received.getChildCount() == 2);
        ShadowActivity screen = shadowOf(faxes.getActivity());

        // Tapping the preview of fax 9001 fetches its PDF and hands it to a viewer.
        received.getChildAt(1).findViewById(R.id.faxPreview).performClick();
        waitUntil(() -> screen.peekNextStartedActivity() != null);
        Intent view = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.elromex.starfax.FileProvider", view.getData().getAuthority());
        // The provider serves the PDF fetched into the cache.
        File cached = new File(app.getCacheDir(), "faxes/2125550188_1558362720000_9001.pdf");
        try (Cursor served = app.getContentResolver().query(view.getData(), null, null, null, null)) {
            assertTrue(served.moveToFirst());
            assertEquals(cached.getName(), served.getString(served.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(cached.length(), served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
        }
        // "%PDF" is the PDF file signature, so the cache holds the real document rather than an
        // error body.
        assertEquals("%PDF", new String(Files.readAllBytes(cached.toPath()), 0, 4, StandardCharsets.US_ASCII));
        // A second tap opens the cached file at once, without fetching it again.
        received.getChildAt(1).findViewById(R.id.faxPreview).performClick();
        // There is no wait here, so the viewer must be started during the click itself, and with
        // the same content Uri as the first time.
        assertEquals(view.getData(), screen.getNextStartedActivity().getData());

        // Edit, select both faxes, Download; the user grants the storage permission asked for.
        faxes.editButton.performClick();
        // Runs what the edit toggle posted, for 100 ms of simulated time, so the taps that follow
        // select cards instead of opening them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        received.getChildAt(0).performClick();
        received.getChildAt(1).performClick();
        faxes.getView().findViewById(R.id.buttonDownload).performClick();
        // The request code is kept so the result can be delivered by hand below, because no real
        // prompt appears in this host.
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // A second tap while the prompt is up: Android cancels that request, with no results.
        faxes.getView().findViewById(R.id.buttonDownload).performClick();
        assertEquals("Can't save downloaded fax, requires permissions rejected", ShadowToast.getTextOfLatestToast());
        // Granting in the shadow app means any later permission check passes as well as the
        // manually delivered result.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        faxes.getActivity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // One request per selected fax; the DownloadManager, not the app, fetches the files.
        assertEquals(2, downloads.getRequestCount());
        List<String> files = new ArrayList<>();
        // ShadowDownloadManager numbers requests from 0, so ids 0 and 1 are the two queued here,
        // in either order.
        for (long id = 0; id < 2; id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            files.add(request.getDestination().getLastPathSegment());
            // The destination's parent folder must be the public Downloads directory name.
            assertEquals(Environment.DIRECTORY_DOWNLOADS, new File(request.getDestination().getPath()).getParentFile().getName());
            // The system fetches the file without the app's token.
            try (InputStream pdf = new URL(request.getUri().toString()).openStream()) {
                // readNBytes reads only the 4-byte signature, which is enough to tell a PDF from
                // an error page.
                assertEquals("%PDF", new String(pdf.readNBytes(4), StandardCharsets.US_ASCII));
            }
        }
        // The list is sorted because the order in which the two downloads were queued is not
        // asserted.
        files.sort(null);
        // Same naming rule as the cache: 9415550102, 2019-05-21T09:05:00Z as 1558429500000, and id
        // 9002.
        assertEquals(Arrays.asList("2125550188_1558362720000_9001.pdf", "9415550102_1558429500000_9002.pdf"), files);
        // Finishing a download leaves edit mode.
        assertFalse(faxes.editButton.isChecked());
    }

    @Test
    public void deleteMovesTheSelectedToTrash() throws Exception {
        FaxFragment faxes = selectingReceivedFaxes();
        RecyclerView received = list(faxes, 0);
        received.getChildAt(0).performClick();
        received.getChildAt(1).performClick();
        faxes.getView().findViewById(R.id.buttonDelete).performClick();
        // Edit mode ends as soon as Delete is tapped, before the server has answered.
        assertFalse(faxes.editButton.isChecked());

        // Gone from the list, which now shows its placeholder, and in Trash on the server.
        TextView placeholder = faxes.pagerAdapter.getFragment(0).getView().findViewById(R.id.emptyView);
        waitUntil(() -> received.getChildCount() == 0 && placeholder.getVisibility() == View.VISIBLE);
        // The placeholder text is specific to the Received tab.
        assertEquals(app.getString(R.string.msg_no_faxes_received), placeholder.getText().toString());
        FaxApi api = FaxApi.getInstance(app);
        // This polls because the server move happens asynchronously; containsAll allows other
        // faxes to already be in that folder.
        waitUntil(() -> ids(api.getFaxes(2001, -4).blockingGet()).containsAll(Arrays.asList(9001, 9002)));
        assertEquals(Collections.emptyList(), ids(api.getFaxes(2001, -1).blockingGet()));
    }

    @Test
    public void aFaxArrivingWhileCardsAreSelectedIsNotSelectedInTheirPlace() throws Exception {
        FaxFragment faxes = selectingReceivedFaxes();
        RecyclerView received = list(faxes, 0);
        received.getChildAt(0).performClick();

        // A newer fax is stored, as a push does, and the list reloads with it first.
        FaxFile arrived = new FaxFile();
        arrived.setId(9100);
        arrived.setFolderId(-1);
        arrived.setFromDid("2125550199");
        arrived.setPageCount(1);
        arrived.setTime(System.currentTimeMillis());
        // The row is written straight to the local database, without the server, so only the
        // screen's own reaction to data changes can bring the card in.
        new FaxDatabase(app).insertFile(arrived);
        waitUntil(() -> received.getChildCount() == 3);
        // Flushes any binding still queued after the third card appears, so the tick state read
        // next is final.
        shadowOf(Looper.getMainLooper()).idle();
        // The new fax now sits at position 0, where the selected card was; if the selection were
        // kept by position, this tick would be checked.
        assertFalse(((CompoundButton) received.getChildAt(0).findViewById(R.id.tick)).isChecked());
    }

    @Test
    public void aFaxStillDownloadingWhenTheScreenIsDestroyedIsNotOpened() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        // Same setup as openFaxScreen, but the controller is kept so the activity's lifecycle can
        // be driven below.
        RuntimeEnvironment.setQualifiers("h1200dp");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        FaxFragment faxes = (FaxFragment) main.get().getSupportFragmentManager().findFragmentByTag("FaxesTAG");
        RecyclerView received = list(faxes, 0);
        waitUntil(() -> received.getChildCount() == 2);

        // The user taps a card, then leaves the screen while its PDF is fetched.
        received.getChildAt(1).findViewById(R.id.faxPreview).performClick();
        // The activity is destroyed while the PDF fetch started by the tap is still in progress.
        main.pause().stop().destroy();
        // About one second of both simulated looper time and real time (50 × 20 ms) lets the fetch
        // finish and post its result, so a late viewer start would be caught.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    /** The fax screen after the faxes sync, in selection mode, with both received faxes listed. */
    private FaxFragment selectingReceivedFaxes() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        FaxFragment faxes = openFaxScreen();
        RecyclerView received = list(faxes, 0);
        waitUntil(() -> received.getChildCount() == 2);
        faxes.editButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return faxes;
    }

    /** Opens the app's main screen, which shows the fax screen, on a screen tall enough for every card. */
    private static FaxFragment openFaxScreen() {
        // Qualifiers must be set before the activity is built for the layout to use this height.
        RuntimeEnvironment.setQualifiers("h1200dp");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (FaxFragment) activity.getSupportFragmentManager().findFragmentByTag("FaxesTAG");
    }

    private static RecyclerView list(FaxFragment faxes, int tab) {
        // Each tab's fragment holds its own RecyclerView, so the tab index picks which list is
        // returned.
        return faxes.pagerAdapter.getFragment(tab).getView().findViewById(R.id.recyclerView);
    }

    /** Name, number, date (or state) and page count of the card at the position. */
    private static List<String> card(RecyclerView list, int position) {
        View card = list.getChildAt(position);
        // The order of the fields matches the expected lists in the first test.
        return Arrays.asList(text(card, R.id.username), text(card, R.id.faxNumber), text(card, R.id.faxDate), text(card, R.id.pageCount));
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static String date(String instant) {
        // The expected text is formatted in the JVM's default zone and locale, so it matches only
        // if the card formats dates the same way.
        return new SimpleDateFormat("MM/dd/yyyy, HH:mm:ss").format(Date.from(Instant.parse(instant)));
    }

    /** A finger dragged down the list from its top. */
    private static void pullDown(View view) throws Exception {
        long down = SystemClock.uptimeMillis();
        // The finger goes down at x 100, y 50, near the top of the list, which is where a pull can
        // start.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // 28 moves from y 60 to y 600, 20 px apart, all sharing the down time, form one continuous
        // gesture of 550 px.
        for (int y = 60; y <= 600; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 600, 0));
        // One simulated second lets the spinner animate to its refreshing position before its
        // animation end is triggered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The spinner's settle animation ends when it is drawn, which this host does not do; end it
        // as drawing would (the widget calls its refresh listener then). The spinner follows the list.
        View spinner = ((ViewGroup) view).getChildAt(1);
        // View.onAnimationEnd is protected, so it is reached by reflection and made accessible
        // first.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(spinner);
    }

    private static List<Integer> ids(List<FaxFile> files) {
        // Ids are kept in the server's order; the callers compare them with containsAll or against
        // an empty list.
        List<Integer> ids = new ArrayList<>();
        for (FaxFile file : files) {
            ids.add(file.getId());
        }
        return ids;
    }

}
