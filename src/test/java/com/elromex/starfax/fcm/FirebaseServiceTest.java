/*
 * Hands data messages straight to FirebaseService's onMessageReceived, as push delivery does, and
 * checks what each event type does to the local fax database and to the notifications. Setup signs
 * in through the API and syncs contacts first, so that the notification texts can put contact
 * names beside the numbers. Each message is a flat map of strings built by deliver, and its
 * event_type key picks the handling. The folder ids follow the names the tests give them: -1
 * Inbox, -2 Outbox, -3 Sent, -4 Trash.
 */
package com.elromex.starfax.fcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.elromex.starcommon.contacts.ContactsProvider;
import com.elromex.starfax.AppTestCase;
import com.elromex.starfax.faxes.FaxDatabase;
import com.elromex.starfax.faxes.FaxesProvider;
import com.elromex.starfax.models.FaxFile;
import com.elromex.starfax.syncadapters.ContactsSyncService;
import com.elromex.starfax.syncadapters.FaxesSyncService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class FirebaseServiceTest extends AppTestCase {
    private ShadowNotificationManager notifications;

    @Before
    public void signInAsAlice() throws Exception {
        // Signing in sets up the account whose folders the messages below update.
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(ContactsSyncService.class, ContactsProvider.getAuthority());
        // Robolectric's shadow keeps each posted notification under its id, which is how the tests
        // read them back.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void receivedFaxIsStoredAndNotified() {
        // A received event stores the fax under the id and folder_id it carries; the numbers, page
        // count and timestamp arrive as strings and are stored typed, as the Integer and Long
        // checks show.
        deliver("event_type", "received", "id", "9101", "filename", "9101.pdf", "org_did", "9415550102",
                "from_usersID", "2002", "term_did", "9415550101", "to_usersID", "2001", "folder_id", "-1",
                "page_count", "3", "creation_timestamp", "1558500000000", "current_workflow_stateId", "200");

        FaxFile stored = new FaxDatabase(app).findFile(9101, -1);
        assertEquals("9415550102", stored.getFromDid());
        assertEquals(Integer.valueOf(3), stored.getPageCount());
        assertEquals(Long.valueOf(1558500000000L), stored.getTime());
        // Received faxes are announced under id 1; the text pairs the synced contact's name with
        // the formatted sender number and the page count.
        Notification shown = notifications.getNotification(1);
        assertEquals("New fax received", title(shown));
        assertEquals("Bob Tran  (941) 555-0102, pages: 3", text(shown));
        // The notification's channel is looked up on the manager to prove the service created it.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(shown.getChannelId()));

        // A second one before the user looks: one notification for both, the newest first.
        deliver("event_type", "received", "id", "9102", "org_did", "2125550199", "term_did", "9415550101",
                "to_usersID", "2001", "folder_id", "-1", "page_count", "1", "creation_timestamp", "1558500600000");
        // The second fax updates notification 1 rather than posting another; the title counts the
        // faxes and, as this sender has no contact, its line holds only the number.
        shown = notifications.getNotification(1);
        assertEquals("2 new faxes received", title(shown));
        assertArrayEquals(new CharSequence[]{"(212) 555-0199, pages: 1", "Bob Tran  (941) 555-0102, pages: 3"},
                shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertEquals(1, notifications.size());
    }

    @Test
    public void sentFaxMovesFromOutboxToSentAndAFailureIsNotified() {
        FaxDatabase faxes = new FaxDatabase(app);
        // A queued event puts the fax in -2 and posts nothing.
        deliver("event_type", "queued", "id", "9201", "org_did", "9415550101", "from_usersID", "2001",
                "term_did", "8135550104", "to_usersID", "2004", "folder_id", "-2", "page_count", "1",
                "creation_timestamp", "1558500000000", "current_workflow_stateId", "102");
        assertNotNull(faxes.findFile(9201, -2));
        assertEquals(0, notifications.size());

        // A final event with an empty final_state moves the fax from -2 into -3 and announces it
        // under id 2, naming the recipient from the synced contacts.
        deliver("event_type", "final", "final_state", "", "id", "9201", "org_did", "9415550101", "from_usersID", "2001",
                "term_did", "8135550104", "to_usersID", "2004", "folder_id", "-3", "page_count", "1",
                "creation_timestamp", "1558500000000", "current_workflow_stateId", "200");
        assertNull(faxes.findFile(9201, -2));
        assertNotNull(faxes.findFile(9201, -3));
        assertEquals("Fax sent", title(notifications.getNotification(2)));
        assertEquals("To Dan Okafor  (813) 555-0104, pages: 1", text(notifications.getNotification(2)));

        // A send that failed stays in the Outbox with its reason, under its own notification.
        deliver("event_type", "final", "final_state", "No answer", "id", "9202", "org_did", "9415550101",
                "term_did", "6175550123", "folder_id", "-2", "page_count", "2",
                "creation_timestamp", "1558500600000", "current_workflow_stateId", "500");
        // The reason from final_state is kept as the workflow description, and the failure uses id
        // 3, so it does not replace the sent notice.
        assertEquals("No answer", faxes.findFile(9202, -2).getWorkflowDescription());
        assertEquals("Fax not sent", title(notifications.getNotification(3)));
        assertEquals("To (617) 555-0123, pages: 2", text(notifications.getNotification(3)));
    }

    @Test
    public void moveTakesAFaxOutOfOrIntoTheListedFolders() throws Exception {
        // Moves act on faxes already in the local database, so the faxes are synced in first.
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        FaxDatabase faxes = new FaxDatabase(app);

        // 9001 moved to Trash on another device; 9007 moved from Trash back to the Inbox.
        deliver("event_type", "move", "id", "9001", "fromBucketId", "-1", "toBucketId", "-4");
        // Only the removal from -1 is checked here.
        assertNull(faxes.findFile(9001, -1));
        // Moving into -1 needs the fax's details, which this message carries under camelCase keys,
        // unlike the snake_case keys of the received event; they become the stored fax's numbers
        // and page count.
        deliver("event_type", "move", "id", "9007", "fromBucketId", "-4", "toBucketId", "-1", "callerId", "8005550199",
                "termDid", "9415550111", "toUsersID", "2001", "pageCount", "1", "creationTimestamp", "1558249200000");
        FaxFile restored = faxes.findFile(9007, -1);
        assertEquals("8005550199", restored.getFromDid());
        assertEquals("9415550111", restored.getToDid());
        assertEquals(Integer.valueOf(1), restored.getPageCount());

        // A move without its source folder, or a message without an event, changes nothing.
        deliver("event_type", "move", "id", "9002", "toBucketId", "-4");
        // No event_type, so the message is ignored although it carries an id and a folder.
        deliver("id", "9002", "folder_id", "-1");
        // After both messages 9002 is still in -1, and no message in this test posted a
        // notification.
        assertNotNull(faxes.findFile(9002, -1));
        assertEquals(0, notifications.size());
    }

    /** Delivers a data message to the service as Firebase does. */
    private static void deliver(String... keysAndValues) {
        // Keys and values alternate, so an odd count throws on the last key, and a repeated key
        // keeps its last value.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Each call sets up a new service instance and hands it a RemoteMessage built from the
        // map.
        Robolectric.setupService(FirebaseService.class).onMessageReceived(new RemoteMessage(data));
    }

    private static String title(Notification notification) {
        // String.valueOf turns a missing extra into the text null instead of throwing, so a failed
        // check still reports a value.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
