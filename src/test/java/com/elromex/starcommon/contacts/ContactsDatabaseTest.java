/*
 * Runs against a contacts database filled by a real contacts sync. It checks user lookups by
 * location, group and name filter, the letter-to-index maps used for fast scrolling, and the
 * favourite numbers, location order and hidden locations kept in the database. It also checks that
 * failed transactions are ended.
 */
package com.elromex.starcommon.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starcommon.models.Extension;
import com.elromex.starcommon.models.Location;
import com.elromex.starcommon.models.User;
import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starfax.AppTestCase;
import com.elromex.starfax.syncadapters.ContactsSyncService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The contacts sync fills the database from the server; the queries are the ones the contacts
 * screens run.
 */
public class ContactsDatabaseTest extends AppTestCase {
    private ContactsDatabase db;

    /**
     * Sign-in must come first: the sync needs the signed-in account. The instance is fetched after
     * the sync, so every test reads synced data.
     */
    @Before
    public void syncContacts() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(ContactsSyncService.class, ContactsProvider.getAuthority());
        db = ContactsDatabase.getInstance(app);
    }

    @Test
    public void usersByLocationGroupAndFilterWithLetterMaps() {
        // Extensions without a user show as a contact named after the extension and location.
        assertEquals(Arrays.asList(-503, 2001, 2002), ids(db.getUsersByLocationId(11)));
        assertEquals("Front Desk - Sarasota HQ", db.getUserById(-503).getFirstName());
        assertEquals(Arrays.asList(2003, 2004), ids(db.getUsersByGroupId(32)));
        // Each filter carries its own trailing % wildcard. The second one also narrows by group
        // 33, so only one user matches each.
        assertEquals(Arrays.asList(2002), ids(db.getUsersWithFilter("Tr%")));
        assertEquals(Arrays.asList(2001), ids(db.getUsersByGroupIdWithFilter(33, "Ali%")));

        // Each letter maps to the index of its first user in the list.
        Map<String, Integer> letters = db.getLetterMapByLocationId(11);
        // These indexes line up with the list above: index 0 is the extension contact whose name
        // starts with F, then users starting with M and T.
        assertEquals(Integer.valueOf(0), letters.get("F"));
        assertEquals(Integer.valueOf(1), letters.get("M"));
        assertEquals(Integer.valueOf(2), letters.get("T"));
        // Checks every letter of the full map against the user at its index: that user's last
        // name, or first name when there is none, must start with the letter.
        List<User> all = list(db.getAllUsers());
        for (Map.Entry<String, Integer> letter : db.getLetterMapForAllUsers().entrySet()) {
            User first = all.get(letter.getValue());
            String name = first.getLastName() != null ? first.getLastName() : first.getFirstName();
            assertTrue(name.toUpperCase().startsWith(letter.getKey()));
        }

        // The sync also stores the favourite users' ids in settings, in this order.
        assertEquals(Arrays.asList(2002, 2004), new SettingsManager(app).getFavoriteUserIds());
    }

    @Test
    public void favouritesKeepTheirPositions() {
        // The sync leaves no favourite numbers, so the list holds exactly these three, in
        // insertion order.
        db.insertFavorite("10101");
        db.insertFavorite("10102");
        db.insertFavorite("20201");
        assertEquals(Arrays.asList("10101", "10102", "20201"), db.getFavoriteNumbers());

        // Moves the entry at index 2 to index 0; the others shift down by one.
        db.insertFavoriteAtPosition("20201", 2, 0, null);
        assertEquals(Arrays.asList("20201", "10101", "10102"), db.getFavoriteNumbers());

        // Deleting closes the gap; the remaining favourites keep their relative order.
        db.deleteFavorite("10101");
        List<String> numbers = new ArrayList<>();
        for (Extension extension : db.getFavoriteExtensions()) {
            numbers.add(extension.getNumber());
        }
        assertEquals(Arrays.asList("20201", "10102"), numbers);
    }

    @Test
    public void locationsKeepOrderAndHiding() {
        db.insertOrderLocations(Arrays.asList(11, 12, 13));
        // The same move as for favourites: 13 goes from index 2 to 0.
        db.moveOrderLocation(13, 2, 0);
        assertEquals(Arrays.asList(13, 11, 12), db.getOrderedLocationIds());

        // Hiding removes a location from the visible list but keeps the order of the others.
        db.insertHiddenLocation(12);
        List<Integer> visible = new ArrayList<>();
        for (Location location : db.getVisibleOrderedLocations()) {
            visible.add(location.getId());
        }
        assertEquals(Arrays.asList(13, 11), visible);
    }

    @Test
    public void aTransactionWhoseWorkThrowsIsEnded() {
        try {
            // The exception must come out of runInTransaction unchanged, and the database must not
            // be left inside a transaction.
            db.runInTransaction(dao -> {
                throw new IllegalStateException("failed batch");
            });
            fail();
        } catch (IllegalStateException expected) {
            assertFalse(db.getDatabase().inTransaction());
        }
        // A batch insert that fails partway ends its transaction too.
        try {
            // The null element throws only after 12 has been handled, so the transaction is ended
            // partway.
            db.insertHiddenLocations(Arrays.asList(12, null));
            fail();
        } catch (NullPointerException expected) {
            assertFalse(db.getDatabase().inTransaction());
        }
    }

    /**
     * Drains the cursor into a list and closes it, so no cursor is left open between assertions.
     */
    private static List<User> list(IterableCursor<User> cursor) {
        List<User> users = new ArrayList<>();
        for (User user : cursor) {
            users.add(user);
        }
        cursor.close();
        return users;
    }

    private static List<Integer> ids(IterableCursor<User> cursor) {
        List<Integer> ids = new ArrayList<>();
        for (User user : list(cursor)) {
            ids.add(user.getId());
        }
        return ids;
    }
}
