/*
 * Drives the contacts screens in Robolectric after a sign-in and syncs against the stub server,
 * and checks what they show and what they hand back: a picked fax number, group and company user
 * lists with search, touch handling while the list's data changes, detail reloads, favourites and
 * location edits written to the server, and a device contact read after a permission grant. Every
 * check goes through the helpers at the bottom. page runs frames and then finds a fragment inside
 * the PagerFragment. rows and rowWith scroll each adapter position into view and join its visible
 * texts. tap clicks the first view in a row that has a click listener. With the choreographer
 * paused, the UI only advances when frames or gesture move the looper's clock.
 */
package com.elromex.starfax.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elromex.starcommon.contacts.ContactUris;
import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.contacts.ContactsProvider;
import com.elromex.starcommon.provider.BaseProvider;
import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starcommon.settings.SettingsProvider;
import com.elromex.starcommon.ui.contacts.ContactPickerFragment;
import com.elromex.starcommon.ui.pager.PagerFragment;
import com.elromex.starcommon.ui.pager.pages.ContactsListPage;
import com.elromex.starcommon.ui.userdetail.UserDetailFragment;
import com.elromex.starfax.AppTestCase;
import com.elromex.starfax.R;
import com.elromex.starfax.api.FaxApi;
import com.elromex.starfax.faxes.FaxesProvider;
import com.elromex.starfax.syncadapters.ContactsSyncService;
import com.elromex.starfax.syncadapters.FaxesSyncService;
import com.elromex.starfax.syncadapters.SettingsSyncService;
import com.elromex.starfax.ui.MainActivity;
import com.elromex.starfax.ui.sendfax.ForwardFaxActivity;
import com.elromex.starfax.ui.widget.NumberEditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The contacts pager, as the send form's add-contact button (ContactsActivity) and the drawer's
 * Contacts entry open it, over the contacts database that the syncs fill from the stub server.
 */
public class ContactsActivityTest extends AppTestCase {

    /**
     * Because frames stop until the clock moves, any step that expects a page scroll, an animation
     * or a reload to settle has to call frames (or gesture) afterwards. Without that, page() and
     * rows() would look at half-finished layouts.
     */
    @Before
    public void pauseFrames() {
        // Frames come from the looper's clock, one each 15 ms, as a display's vsync would.
        ShadowChoreographer.setPaused(true);
    }

    /** Signs in and runs the syncs that sign-in requests, as the app does after its login. */
    private void syncAs(String email, String password) throws Exception {
        signIn(email, password);
        // The contacts sync fills the database that the picker and user lists read.
        runSync(ContactsSyncService.class, ContactsProvider.getAuthority());
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        // The settings sync brings the hidden locations and the favourites that the picker and the
        // favourites page show.
        runSync(SettingsSyncService.class, SettingsProvider.getAuthority());
    }

    @Test
    public void aDirectoryUsersFaxNumberIsPickedIntoTheSendForm() throws Exception {
        syncAs("alice@harbor.test", "Harbor#2019");
        // The form starts the contacts screen for a result, so the pick made later can be fed back
        // to it through receiveResult.
        Activity form = Robolectric.buildActivity(ForwardFaxActivity.class).setup().get();
        form.findViewById(R.id.btnAddContact).performClick();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ContactsActivity.class.getName(), started.intent.getComponent().getClassName());

        // Built from the captured intent, so the screen runs as the form's picker and finishes
        // with a result once a number is tapped.
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, started.intent).setup().get();
        // Miami Office is hidden in Alice's settings.
        RecyclerView picker = list(page(contacts, ContactPickerFragment.class));
        // rows lists every adapter position, section headers included. The hidden location has no
        // row at all.
        assertEquals(Arrays.asList("Device Contacts", "Favorites", "Company Contacts", "Sarasota HQ",
                "Tampa Warehouse", "Groups", "Managers", "Sales", "Warehouse"), rows(picker));

        tap(contacts, picker, "Tampa Warehouse");
        RecyclerView users = list(page(contacts, com.elromex.starcommon.ui.contacts.list.ContactsFragment.class));
        // The first, empty entry is the search row: its EditText holds no text and collect skips
        // empty texts, so its joined text is "".
        assertEquals(Arrays.asList("", "Dock Fax - Tampa Warehouse", "Carol Diaz", "Dan Okafor Out until Monday"),
                rows(users));
        search(contacts, users, "Ok");
        // After typing, the search row's own text is counted, since EditText is a TextView; the
        // typed word therefore leads the list.
        assertEquals(Arrays.asList("Ok", "Dan Okafor Out until Monday"), rows(users));

        // Tapping a user row opens the UserDetailFragment page; page() runs frames before looking
        // for it.
        tap(contacts, users, "Dan Okafor Out until Monday");
        View detail = page(contacts, UserDetailFragment.class).getView();
        assertEquals("Dan Okafor", ((TextView) detail.findViewById(R.id.userName)).getText().toString());
        RecyclerView details = list(page(contacts, UserDetailFragment.class));
        // Extension and fax number come formatted by the dial plan.
        assertEquals(Arrays.asList("Dan Okafor 20-202", "(813) 555-0104", "dan@harbor.test",
                "88 Port Road\nTampa, United States"), rows(details));

        // Tapping the fax number row ends the picker. It finishes with RESULT_OK and a result
        // intent that the form reads below.
        tap(contacts, details, "(813) 555-0104");
        assertTrue(contacts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        NumberEditText recipients = form.findViewById(R.id.enterRecipient);
        assertEquals("(813) 555-0104", recipients.getText().toString());
        // The field shows the formatted number, while getNumbers gives only the digits that will
        // be dialled.
        assertEquals(Arrays.asList("8135550104"), recipients.getNumbers());
    }

    @Test
    public void groupsAndCompanyContactsListTheirUsers() throws Exception {
        syncAs("alice@harbor.test", "Harbor#2019");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        RecyclerView picker = list(page(contacts, ContactPickerFragment.class));

        // rowWith compares the whole joined text with equals, so this picks the group row and not
        // the location whose name ends in the same word.
        tap(contacts, picker, "Warehouse");
        RecyclerView users = list(page(contacts, com.elromex.starcommon.ui.contacts.list.ContactsFragment.class));
        assertEquals(Arrays.asList("", "Carol Diaz", "Dan Okafor Out until Monday"), rows(users));
        search(contacts, users, "di");
        // Lower-case "di" still keeps the user whose surname starts with "Di", so the filter here
        // ignores case.
        assertEquals(Arrays.asList("di", "Carol Diaz"), rows(users));

        // Back drops the group's page; the company contacts list everybody.
        contacts.onBackPressed();
        // frames lets the pager finish scrolling back before page() looks for the picker.
        frames(contacts);
        tap(contacts, list(page(contacts, ContactPickerFragment.class)), "Company Contacts");
        users = list(page(contacts, com.elromex.starcommon.ui.contacts.list.ContactsFragment.class));
        // The company list still includes the device of the location hidden in the picker: hiding
        // a location only affects the picker.
        assertEquals(Arrays.asList("", "Conference Room - Miami Office", "Dock Fax - Tampa Warehouse", "Carol Diaz",
                "Front Desk - Sarasota HQ", "Alice Moreno In the office", "Dan Okafor Out until Monday",
                "Bob Tran On a call", "Erin Walsh Available"), rows(users));
        search(contacts, users, "w");
        // The dock fax row, whose shown text contains a W, is left out; only the user row survives
        // this search.
        assertEquals(Arrays.asList("w", "Erin Walsh Available"), rows(users));
    }

    @Test
    public void theCompanyListFollowsUsersRemovedWhileAFingerIsOnIt() throws Exception {
        syncAs("alice@harbor.test", "Harbor#2019");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        tap(contacts, list(page(contacts, ContactPickerFragment.class)), "Company Contacts");
        RecyclerView users = list(page(contacts, com.elromex.starcommon.ui.contacts.list.ContactsFragment.class));
        // Scrolled to the last position, so the rows that are about to vanish are the ones laid
        // out under the finger.
        users.scrollToPosition(users.getAdapter().getItemCount() - 1);
        frames(contacts);

        // A finger is put on the scrolled list; the users table is emptied (deleteUsers deletes its
        // rows) and the change reaches the list before the next frame, in which the finger moves.
        long down = SystemClock.uptimeMillis();
        users.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        ContactsDatabase.getInstance(app).deleteUsers();
        // Waits for the deletion to reach the adapter, polling up to 500 times 10 ms (about 5 s),
        // until only the search row is left.
        for (int i = 0; i < 500 && users.getAdapter().getItemCount() > 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The two moves and the lift come only after the adapter has shrunk, so the scroll they
        // cause runs against the emptied list.
        for (int y = 200; y <= 300; y += 100) {
            users.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        users.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 100, 300, 0));
        frames(contacts);
        // Only the search row remains, with its empty text.
        assertEquals(Arrays.asList(""), rows(users));
    }

    @Test
    public void theLetterIndexLetsGoOfTheListWhenItsDragIsCancelled() throws Exception {
        syncAs("alice@harbor.test", "Harbor#2019");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        tap(contacts, list(page(contacts, ContactPickerFragment.class)), "Company Contacts");
        RecyclerView users = list(page(contacts, com.elromex.starcommon.ui.contacts.list.ContactsFragment.class));

        // A finger put down on a user row at the right edge drags down the letter index, which
        // marks its letter with a dot; the system then cancels the touch.
        int x = users.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        users.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 200, 0));
        for (int y = 220; y <= 240; y += 20) {
            users.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // drawnTexts records what the list draws through drawText, and the index's dot is among
        // those strings while the drag lasts.
        assertTrue(drawnTexts(users).contains("•"));
        users.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_CANCEL, x, 240, 0));
        assertFalse(drawnTexts(users).contains("•"));

        // The next tap on a user opens his details.
        frames(contacts);
        // Picks a row near the bottom of the shown children, away from the search row at the top.
        View row = users.getChildAt(users.getChildCount() - 2);
        // Taps at the row's vertical centre and at x 100, well left of the letter index, so the
        // tap goes to the row.
        int y = row.getTop() + row.getHeight() / 2;
        down = SystemClock.uptimeMillis();
        users.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        users.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 100, y, 0));
        View detail = page(contacts, UserDetailFragment.class).getView();
        // A user row shows the name followed by the status, so the detail's name must be a prefix
        // of the row text.
        assertTrue(text(row).startsWith(((TextView) detail.findViewById(R.id.userName)).getText().toString()));
    }

    @Test
    public void aUsersDetailsReloadOncePerChangeOfTheExtensions() throws Exception {
        syncAs("alice@harbor.test", "Harbor#2019");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        tap(contacts, list(page(contacts, ContactPickerFragment.class)), "Company Contacts");
        tap(contacts, list(page(contacts, com.elromex.starcommon.ui.contacts.list.ContactsFragment.class)),
                "Dan Okafor Out until Monday");
        // An array holds the count so the anonymous observer can change it; it is reset at the
        // start of each round.
        final int[] reloads = {0};
        list(page(contacts, UserDetailFragment.class)).getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        reloads[0]++;
                    }
                });
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // Baseline number of observers on the favourites URI. Each round checks that it stays the
        // same, so a cursor replaced on reload leaves no observer behind.
        int watching = resolver.getContentObservers(ContactUris.extensionFavoriteUri).size();
        // Three rounds, so an observer left behind per reload would show as growth rather than as
        // a one-off.
        for (int i = 0; i < 3; i++) {
            // What the contacts database announces when an extension changes.
            reloads[0] = 0;
            app.getContentResolver().notifyChange(ContactUris.userExtensionUri, null);
            app.getContentResolver().notifyChange(ContactUris.extensionFavoriteUri, null);
            frames(contacts);
            // The page's watcher and its current cursor reload it; the replaced cursors are closed.
            assertEquals(2, reloads[0]);
            assertEquals(watching, resolver.getContentObservers(ContactUris.extensionFavoriteUri).size());
        }
    }

    @Test
    public void usersAreFavouritedAndUnfavouritedOnTheServer() throws Exception {
        // A different user signs in, so the favourites written below belong to that account and
        // not to the one in the other tests.
        syncAs("dan@harbor.test", "Dock-Pass-44");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        frames(main);
        // The drawer's menu is itself a RecyclerView, so the same row helpers work on it.
        tap(main, main.findViewById(R.id.menu_items), "Contacts");
        RecyclerView picker = list(page(main, ContactPickerFragment.class));

        tap(main, picker, "Company Contacts");
        RecyclerView users = list(page(main, com.elromex.starcommon.ui.contacts.list.ContactsFragment.class));
        tap(main, users, "Erin Walsh Available");
        View star = page(main, UserDetailFragment.class).getView().findViewById(R.id.userFavoriteIcon);
        // A star that is not activated means the user is not yet a favourite.
        assertFalse(star.isActivated());
        star.performClick();
        // awaitFavourites compares lists with equals, so order counts. Each newly added favourite
        // is expected at the end: after the second star the list reads 2005, then 2003.
        awaitFavourites(2004, Arrays.asList(2005));
        main.onBackPressed();
        frames(main);
        tap(main, users, "Carol Diaz");
        star = page(main, UserDetailFragment.class).getView().findViewById(R.id.userFavoriteIcon);
        star.performClick();
        awaitFavourites(2004, Arrays.asList(2005, 2003));
        star.performClick();
        assertFalse(star.isActivated());
        awaitFavourites(2004, Arrays.asList(2005));
        // The local settings copy follows the server and holds only the remaining favourite.
        assertEquals(Arrays.asList(2005), new SettingsManager(app).getFavoriteUserIds());

        // The favourites page lists Erin; a selection of it is removed on the server too.
        main.onBackPressed();
        frames(main);
        // The first back leaves the detail page and the second leaves the company list, returning
        // to the picker.
        main.onBackPressed();
        frames(main);
        tap(main, list(page(main, ContactPickerFragment.class)), "Favorites");
        RecyclerView favourites = list(page(main, ContactsListPage.class));
        assertEquals(Arrays.asList("Erin Walsh Available"), rows(favourites));
        // In edit mode a tap on a row selects it instead of opening it, and Remove then acts on
        // that selection.
        toolbarTap(main, "Edit");
        tap(main, favourites, "Erin Walsh Available");
        toolbarTap(main, "Remove");
        // No search row here: after the removal the favourites page has no rows at all.
        assertEquals(Arrays.asList(), rows(favourites));
        awaitFavourites(2004, Arrays.asList());
        assertEquals(Arrays.asList(), new SettingsManager(app).getFavoriteUserIds());
    }

    @Test
    public void locationsHiddenAndReorderedAreSavedToSettings() throws Exception {
        syncAs("erin@harbor.test", "Miami2019x");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        RecyclerView picker = list(page(contacts, ContactPickerFragment.class));
        toolbarTap(contacts, "Edit");
        // Tampa is swiped away, then Sarasota is dragged by its handle below Miami.
        View tampa = rowWith(picker, "Tampa Warehouse");
        // A swipe from 20 px inside the row's right edge to x 10, along the row's middle.
        gesture(picker, tampa.getRight() - 20, tampa.getTop() + tampa.getHeight() / 2, 10, tampa.getTop() + tampa.getHeight() / 2);
        frames(contacts);
        View sarasota = rowWith(picker, "Sarasota HQ");
        View handle = sarasota.findViewById(R.id.dragHandle);
        // The handle's left is relative to its parent; adding the row's left gives the handle's
        // centre in the list's coordinates.
        int x = sarasota.getLeft() + handle.getLeft() + handle.getWidth() / 2;
        int y = sarasota.getTop() + sarasota.getHeight() / 2;
        // Drags 1.5 row heights down, for example 150 px for 100 px rows. That carries the row
        // past the middle of the row below and drops it under that row.
        gesture(picker, x, y, x, y + sarasota.getHeight() * 3 / 2);
        frames(contacts);
        toolbarTap(contacts, "Done");
        List<String> locations = Arrays.asList("Device Contacts", "Favorites", "Company Contacts", "Miami Office",
                "Sarasota HQ", "Groups", "Managers", "Sales", "Warehouse");
        assertEquals(locations, rows(picker));
        // The swiped-away location is stored as hidden in the contacts database, not just removed
        // from the view.
        assertEquals(Arrays.asList(12), ContactsDatabase.getInstance(app).getHiddenLocationIds());
        // Settings are marked unsynced, so the settings sync below uploads them.
        assertFalse(SettingsManager.isSettingsSynced(app));

        // The contacts opened again keep the order, and the settings sync saves both on the server.
        ContactsActivity again = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        // A new screen reads the saved order from local storage before any sync has run.
        assertEquals(locations, rows(list(page(again, ContactPickerFragment.class))));
        runSync(SettingsSyncService.class, SettingsProvider.getAuthority());
        Map<String, String> onServer = FaxApi.getInstance(app).getSettings(2005).blockingGet();
        assertEquals("12", onServer.get("HiddenLocationIDs"));
        assertEquals("12,13,11", onServer.get("LocationOrder"));
        // The synced flag stays local and is never sent as a server setting.
        assertFalse(onServer.containsKey("IsSettingsSynced"));
    }

    @Test
    public void aDeviceContactsNumberIsPickedOnceReadingContactsIsGranted() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        // Registers DeviceContacts under the system contacts authority, so the app's queries of
        // phone URIs reach it.
        Robolectric.buildContentProvider(DeviceContacts.class).create(ContactsContract.AUTHORITY);
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        tap(contacts, list(page(contacts, ContactPickerFragment.class)), "Device Contacts");

        // The system's picker returns a phone row; reading it needs READ_CONTACTS, which is asked for.
        ShadowActivity.IntentForResult pick = shadowOf(contacts).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.intent.getData());
        shadowOf(contacts).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));
        frames(contacts);
        // Still open: reading the picked row has to wait for READ_CONTACTS, which has just been
        // requested.
        assertFalse(contacts.isFinishing());
        ShadowActivity.PermissionsRequest request = shadowOf(contacts).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(request.requestedPermissions));

        // The grant is given before the callback runs, so a later permission check by the screen
        // also passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Calls the result callback directly, as the system would after the user allows the
        // request.
        contacts.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        frames(contacts);
        assertTrue(contacts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
        // The number comes back as the provider stored it, in the "number" extra.
        assertEquals("(305) 555-0142", shadowOf(contacts).getResultIntent().getStringExtra("number"));
    }

    /** The device's contacts provider, holding one phone row. */
    public static class DeviceContacts extends BaseProvider {
        @Override
        public boolean onCreate() {
            // Returning true tells Android the provider loaded; it keeps no state.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", ContactsContract.CommonDataKinds.Phone.NUMBER});
            // Only a lookup by id for row 7 finds the phone row. Any other query gets an empty
            // cursor with the same two columns.
            if ("_id = ?".equals(selection) && "7".equals(args[0])) {
                cursor.addRow(new Object[]{7, "(305) 555-0142"});
            }
            return cursor;
        }
    }

    private void awaitFavourites(int userId, List<Integer> expected) throws InterruptedException {
        List<Integer> onServer = null;
        // Polls up to 100 times, 50 ms apart (about 5 s). Each poll idles the main looper so
        // queued uploads can run before the server list is read again.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            onServer = FaxApi.getInstance(app).getUserIds(userId).blockingGet();
            if (onServer.equals(expected)) {
                return;
            }
            Thread.sleep(50);
        }
        // On timeout this fails and reports the last list read from the server.
        assertEquals(expected, onServer);
    }

    private static void toolbarTap(Activity activity, String text) {
        View toolbar = activity.findViewById(R.id.toolbar);
        // Only views currently shown are searched, so a hidden menu item with the same text can't
        // be clicked by mistake; the first match wins.
        for (View view : shown(toolbar)) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                frames(activity);
                return;
            }
        }
        throw new AssertionError("no toolbar item " + text);
    }

    private static List<View> shown(View view) {
        List<View> views = new ArrayList<>();
        // isShown is false for descendants of a hidden view too, so a hidden subtree is skipped
        // whole.
        if (view.isShown()) {
            views.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.addAll(shown(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return views;
    }

    private static View rowWith(RecyclerView list, String rowText) {
        // Each position is scrolled into view and laid out in turn, so rows off screen are found
        // as well.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (rowText.equals(text(row))) {
                return row;
            }
        }
        throw new AssertionError("no row " + rowText + " in " + rows(list));
    }

    /** A finger put down on the list, moved in steps, and lifted. */
    private static void gesture(RecyclerView list, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        float x = fromX;
        float y = fromY;
        // Twenty move steps, each 16 ms of looper time after the last; from x 0 to 200, for
        // example, the finger moves 10 px per step. Touch helpers that measure speed or hold time
        // see a real drag.
        for (int i = 1; i <= 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            x = fromX + (toX - fromX) * i / 20;
            y = fromY + (toY - fromY) * i / 20;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // The finger lifts where the last move left it.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Lets the main looper run a second of frames, drawing the window as the host would, so that
     * page scrolls and item animations settle.
     */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = null;
        // Sixty steps of 16 ms, about 0.96 s of frames.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // The bitmap is made once, as soon as the decor has a size; until then the frames
            // advance without drawing.
            if (canvas == null && decor.getWidth() > 0) {
                canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
            }
            if (canvas != null) {
                // Drawing each frame runs the views' draw code, not just layout.
                decor.draw(canvas);
            }
        }
    }

    /** The texts that a view draws as plain strings, such as the letter index's. */
    private static List<String> drawnTexts(View view) {
        List<String> texts = new ArrayList<>();
        // Only this drawText overload is recorded; text drawn through other Canvas methods does
        // not show up in the list.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** The page of the given type that the contacts pager shows. */
    private static <T extends Fragment> T page(Activity activity, Class<T> type) {
        // Runs frames first, so a page opened by the last tap has its view and has scrolled in.
        frames(activity);
        for (Fragment pager : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (pager instanceof PagerFragment) {
                for (Fragment fragment : pager.getChildFragmentManager().getFragments()) {
                    // Only fragments whose view exists count. The first one of the type in the
                    // child manager's order is returned.
                    if (type.isInstance(fragment) && fragment.getView() != null) {
                        return type.cast(fragment);
                    }
                }
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment page) {
        // findFirst searches depth-first and returns the view itself if it matches, or null when
        // nothing matches.
        return findFirst(page.getView(), RecyclerView.class);
    }

    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown texts of each row of a list, scrolled into view one by one. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(text(row(list, i)));
        }
        // Scrolls back to the top afterwards, so later taps and row(list, 0) start from a known
        // position.
        list.scrollToPosition(0);
        layout(list);
        return rows;
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        // The forced layout has bound the holder at this position, so the lookup finds it even
        // without a frame.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(RecyclerView list) {
        // Idles first, so adapter updates posted to the main thread are applied before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    private static String text(View row) {
        List<String> texts = new ArrayList<>();
        // Rows that slide open show their container; the button under it is not counted.
        View container = row.findViewById(R.id.container);
        collect(container != null ? container : row, texts);
        // A name view and a status view, for example, join into "name status"; a row with only
        // empty texts gives "".
        return String.join(" ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the row whose shown texts are the given ones, as a finger on its clickable part. */
    private static void tap(Activity activity, RecyclerView list, String rowText) {
        View row = rowWith(list, rowText);
        View container = row.findViewById(R.id.container);
        // Clicks the first view with a click listener, searched depth-first in the container or
        // the row. If none has one, clickable returns null.
        clickable(container != null ? container : row).performClick();
        frames(activity);
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void search(Activity activity, RecyclerView users, String text) {
        // The search field sits in the row at position 0; frames then lets the filtered results
        // load and lay out.
        findFirst(row(users, 0), EditText.class).setText(text);
        frames(activity);
    }
}
