/*
 * Provides one shared SQLite access point for contacts data: users, extensions, favorites,
 * locations with their hidden and ordered lists, groups with their members, and user DIDs. Read
 * methods run SQL held in string resources and wrap the cursor in a typed iterable. Cursors that
 * are returned also get a content URI, so they are told about later writes. Write methods compile
 * their insert statements once into fields and bind items (list inserts inside one transaction),
 * then pass the quoted table name on. onTableChanged maps each quoted table name to a set of
 * content URIs, so one write can notify several list URIs. Position moves for favorites and
 * location order read the current order, shift the later rows up by one, then insert the moved
 * entry into the freed slot.
 */
package com.elromex.starcommon.contacts;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.CancellationSignal;
import android.provider.BaseColumns;
import android.util.Pair;

import com.elromex.starcommon.R;
import com.elromex.starcommon.contacts.cursors.FavoriteCursor;
import com.elromex.starcommon.contacts.cursors.GroupCursor;
import com.elromex.starcommon.contacts.cursors.IntegerCursor;
import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starcommon.contacts.cursors.ExtensionCursor;
import com.elromex.starcommon.contacts.cursors.LetterCountCursor;
import com.elromex.starcommon.contacts.cursors.LocationCursor;
import com.elromex.starcommon.contacts.cursors.UserCursor;
import com.elromex.starcommon.contacts.cursors.UserDidCursor;
import com.elromex.starcommon.data.sqlite.ContactsDatabaseHelper;
import com.elromex.starcommon.models.Extension;
import com.elromex.starcommon.models.Favorite;
import com.elromex.starcommon.models.Group;
import com.elromex.starcommon.models.GroupWithUsers;
import com.elromex.starcommon.models.Location;
import com.elromex.starcommon.models.User;
import com.elromex.starcommon.models.UserDid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database access for users, extensions, favorites, locations, groups and user DIDs.
 */
public class ContactsDatabase extends ContactsDao<ContactsDatabase> {

    /**
     * getInstance reads this into a local, so the fast path touches the volatile field only once.
     * Because the field is volatile, once it is published other threads see a fully constructed
     * instance.
     */
    private static volatile ContactsDatabase instance;
    /**
     * Each statement field is compiled on first use and then reused by later calls. Bindings stay
     * on a SQLiteStatement until they are rebound, so each caller binds its parameters again
     * before every execute.
     */
    SQLiteStatement insertUserStatement;
    SQLiteStatement insertExtensionStatement;
    SQLiteStatement insertLocationStatement;
    SQLiteStatement insertHiddenLocationStatement;
    SQLiteStatement insertOrderLocationStatement;
    SQLiteStatement insertOrderLocationIgnoreStatement;
    SQLiteStatement insertGroupStatement;
    SQLiteStatement insertGroupUserStatement;
    SQLiteStatement insertUserDidStatement;
    SQLiteStatement insertFavoriteStatement;
    SQLiteStatement insertFavoriteWithPositionStatement;
    SQLiteStatement deleteFavoriteByNumberStatement;


    /**
     * The constructor is public, so it can be called directly, but getInstance is the path that
     * shares one instance. The helper comes from ContactsDatabaseHelper.getInstance with the same
     * context.
     */
    public ContactsDatabase(Context context) {
        super(context, ContactsDatabaseHelper.getInstance(context));
    }

    /**
     * Double-checked locking: the unsynchronized read returns at once after creation. The second
     * read inside the lock stops two threads that both saw null from each building an instance.
     * The application context is stored instead of the caller's, so an Activity passed here is not
     * held by the singleton. Only the first call's context is ever used.
     */
    public static ContactsDatabase getInstance(Context context) {
        ContactsDatabase contactsDatabase = instance;
        if (contactsDatabase == null) {
            synchronized (ContactsDatabase.class) {
                contactsDatabase = instance;
                if (contactsDatabase == null) {
                    instance = contactsDatabase = new ContactsDatabase(context.getApplicationContext());
                }
            }
        }
        return contactsDatabase;
    }

    /**
     * Fans one table change out to the content URIs of the cursors reading that data, passing
     * excludedObserver along to each notifyChange2 call. Table names arrive with their single
     * quotes, just as the write methods pass them. A name with no matching case, or without the
     * quotes, notifies nothing, because the switch has no default branch.
     */
    @Override
    protected void onTableChanged(String table, ContentObserver excludedObserver) {
        switch (table) {
            // 'user' and 'extension' notify the same five joined user/extension URIs. 'extension'
            // also notifies the plain extension list and the favorite-extension list, since
            // favorites are read back through ExtensionCursor.
            case "'user'": {
                notifyChange2(ContactUris.userExtensionUri, excludedObserver);
                notifyChange2(ContactUris.userExtensionDidUri, excludedObserver);
                notifyChange2(ContactUris.userExtensionGroupExtensionUri, excludedObserver);
                notifyChange2(ContactUris.userExtensionGroupUserDidUri, excludedObserver);
                notifyChange2(ContactUris.userExtensionGroupUserUri, excludedObserver);
                break;
            }
            case "'extension'": {
                notifyChange2(ContactUris.userExtensionUri, excludedObserver);
                notifyChange2(ContactUris.userExtensionDidUri, excludedObserver);
                notifyChange2(ContactUris.userExtensionGroupExtensionUri, excludedObserver);
                notifyChange2(ContactUris.userExtensionGroupUserDidUri, excludedObserver);
                notifyChange2(ContactUris.userExtensionGroupUserUri, excludedObserver);
                notifyChange2(ContactUris.extensionUri, excludedObserver);
                notifyChange2(ContactUris.extensionFavoriteUri, excludedObserver);
                break;
            }
            // A DID change reaches the two user/extension views that carry DIDs, plus the
            // location-order DID, group DID and user DID lists.
            case "'userDid'": {
                notifyChange2(ContactUris.userExtensionDidUri, excludedObserver);
                notifyChange2(ContactUris.userExtensionGroupUserDidUri, excludedObserver);
                notifyChange2(ContactUris.locationOrderDidUri, excludedObserver);
                notifyChange2(ContactUris.groupDidUri, excludedObserver);
                notifyChange2(ContactUris.userDidUri, excludedObserver);
                break;
            }
            case "'group_extension'": {
                notifyChange2(ContactUris.userExtensionGroupExtensionUri, excludedObserver);
                break;
            }
            case "'group_user'": {
                notifyChange2(ContactUris.userExtensionGroupUserUri, excludedObserver);
                notifyChange2(ContactUris.userExtensionGroupUserDidUri, excludedObserver);
                break;
            }
            // A location change notifies all four location URIs. Hidden and order changes skip
            // locationUri, so getLocations cursors, which watch only locationUri, are not
            // refreshed by them.
            case "'location'": {
                notifyChange2(ContactUris.locationUri, excludedObserver);
                notifyChange2(ContactUris.locationHiddenUri, excludedObserver);
                notifyChange2(ContactUris.locationOrderUri, excludedObserver);
                notifyChange2(ContactUris.locationOrderDidUri, excludedObserver);
                break;
            }
            case "'location_hidden'": {
                notifyChange2(ContactUris.locationHiddenUri, excludedObserver);
                notifyChange2(ContactUris.locationOrderUri, excludedObserver);
                notifyChange2(ContactUris.locationOrderDidUri, excludedObserver);
                break;
            }
            case "'location_order'": {
                notifyChange2(ContactUris.locationOrderUri, excludedObserver);
                notifyChange2(ContactUris.locationOrderDidUri, excludedObserver);
                break;
            }
            case "'group'": {
                notifyChange2(ContactUris.groupUri, excludedObserver);
                notifyChange2(ContactUris.groupDidUri, excludedObserver);
                break;
            }
            case "'activity'": {
                notifyChange2(ContactUris.activityUri, excludedObserver);
                break;
            }
            case "'voicemail'": {
                notifyChange2(ContactUris.voicemailUri, excludedObserver);
                break;
            }
            // Favorite writes touch only the favorite-extension URI, which getFavoriteExtensions
            // and getFavoriteExtensionsByUserId register.
            case "'favorite'": {
                notifyChange2(ContactUris.extensionFavoriteUri, excludedObserver);
                break;
            }
        }
    }

    /**
     * The cursor is not closed here; the caller holds it. It is registered on userExtensionUri,
     * which the 'user' and 'extension' cases both notify.
     */
    public IterableCursor<User> getAllUsers() {
        Cursor cursor = getDatabase().rawQuery(getContext().getString(R.string.SQLUserSelectAll), null);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactUris.userExtensionUri);
        return new UserCursor(cursor);
    }

    /**
     * userId must be non-null, because it is turned into the bind string. No notification URI is
     * set, because a single model is returned rather than the cursor.
     */
    public User getUserById(Integer userId) {
        Cursor cursor = getDatabase().rawQuery(getContext().getString(R.string.SQLUserSelectById), new String[]{userId.toString()});
        return readFirst(new UserCursor(cursor));
    }

    /**
     * The ids are spliced into the SQL text instead of bound: every "?" in the resource is
     * replaced with the comma-joined list. For example, [3, 7, 9] becomes "3,7,9", and rawQuery
     * gets no arguments. An empty list leaves an empty string where the placeholder was.
     */
    public IterableCursor<User> getUsersByIds(List<Integer> userIds) {
        String manyIds = org.apache.commons.lang3.StringUtils.join(userIds, ",");
        String sql = getContext().getString(R.string.SQLUserSelectByIds);
        sql = sql.replace("?", manyIds);
        Cursor cursor = getDatabase().rawQuery(sql, null);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactUris.userExtensionUri);
        return new UserCursor(cursor);
    }

    public IterableCursor<User> getUsersByLocationId(Integer locationId) {
        return getUsersByLocationIdWithFilter(locationId, null);
    }

    /**
     * A null filter becomes "%" before binding, because Android rejects null string bind
     * arguments. The filter fills two placeholders after the location id.
     */
    public IterableCursor<User> getUsersByLocationIdWithFilter(Integer locationId, String filter) {
        if (filter == null) {
            filter = "%";
        }
        String sql = getContext().getString(R.string.SQLUserSelectByLocationIdWithFilter);
        Cursor cursor = getDatabase().rawQuery(sql, new String[]{locationId.toString(), filter, filter});
        cursor.setNotificationUri(getContext().getContentResolver(), ContactUris.userExtensionUri);
        return new UserCursor(cursor);
    }

    /**
     * There is no "%" default here, so filter must be non-null or argument binding fails.
     */
    public IterableCursor<User> getUsersWithFilter(String filter) {
        String sql = getContext().getString(R.string.SQLUserSelectAllWithFilter);
        Cursor cursor = getDatabase().rawQuery(sql, new String[]{filter, filter});
        cursor.setNotificationUri(getContext().getContentResolver(), ContactUris.userExtensionUri);
        return new UserCursor(cursor);
    }

    public IterableCursor<User> getUsersByGroupId(Integer groupId) {
        return getUsersByGroupIdWithFilter(groupId, null);
    }

    /**
     * The cursor is registered on the group-user URI, which the 'user', 'extension' and
     * 'group_user' cases all notify. Membership changes therefore refresh it too.
     */
    public IterableCursor<User> getUsersByGroupIdWithFilter(Integer groupId, String filter) {
        if (filter == null) {
            filter = "%";
        }
        String sql = getContext().getString(R.string.SQLUserSelectByGroupUsersIdWithFilter);
        Cursor cursor = getDatabase().rawQuery(sql, new String[]{groupId.toString(), filter, filter});
        cursor.setNotificationUri(getContext().getContentResolver(), ContactUris.userExtensionGroupUserUri);
        return new UserCursor(cursor);
    }

    /**
     * Letter maps come back as plain maps, not cursors, so they get no notification URI. Callers
     * must ask again after a change.
     */
    public Map<String, Integer> getLetterMapForAllUsers() {
        Cursor cursor = getDatabase().rawQuery(getContext().getString(R.string.SQLLetterMapForAllUser), null);
        return toLetterIndexMap(cursor);
    }

    public Map<String, Integer> getLetterMapForAllUsersWithFilter(String filter) {
        String sql = getContext().getString(R.string.SQLLetterMapForAllUserWithFilter);
        Cursor cursor = getDatabase().rawQuery(sql, new String[]{filter, filter});
        return toLetterIndexMap(cursor);
    }

    public Map<String, Integer> getLetterMapByGroupId(Integer groupId) {
        return getLetterMapByGroupIdWithFilter(groupId, null);
    }

    /**
     * Null falls back to "%" for the same binding reason as the user queries. groupId must be
     * non-null.
     */
    public Map<String, Integer> getLetterMapByGroupIdWithFilter(Integer groupId, String filter) {
        if (filter == null) {
            filter = "%";
        }
        String sql = getContext().getString(R.string.SQLLetterMapForUserByGroupUserIDWithFilter);
        Cursor cursor = getDatabase().rawQuery(sql, new String[]{groupId.toString(), filter, filter});
        return toLetterIndexMap(cursor);
    }

    public Map<String, Integer> getLetterMapByLocationId(Integer locationId) {
        return getLetterMapByLocationIdWithFilter(locationId, null);
    }

    public Map<String, Integer> getLetterMapByLocationIdWithFilter(Integer locationId, String filter) {
        if (filter == null) {
            filter = "%";
        }
        String sql = getContext().getString(R.string.SQLLetterMapForUserByLocationIDWithFilter);
        Cursor cursor = getDatabase().rawQuery(sql, new String[]{locationId.toString(), filter, filter});
        return toLetterIndexMap(cursor);
    }

    // Maps each letter to the index of its first row, summing the per-letter counts.
    private Map<String, Integer> toLetterIndexMap(Cursor cursor) {
        // With per-letter counts A=3, B=2, C=4, the loop yields A→0, B→3, C→5: the row index where
        // each letter's run begins. If a letter appeared twice, the later put would overwrite the
        // earlier index.
        Map<String, Integer> map = new HashMap<>();
        int index = 0;
        for (Pair<String, Integer> item : new LetterCountCursor(cursor)) {
            map.put(item.first, index);
            index += item.second;
        }
        cursor.close();
        return map;
    }

    /**
     * Return number of removed items.
     *
     * @return number of removed items
     */
    public int deleteUsers() {
        // deleteTable gets the quoted name, the same form onTableChanged switches on.
        return deleteTable("'user'");
    }

    /**
     * The insert is compiled once; then one row per user is bound and executed inside a single
     * transaction, so the list is written as a unit. The table is announced only after the
     * transaction returns.
     */
    public void insertUsers(List<User> users) {
        if (insertUserStatement == null) {
            insertUserStatement = getDatabase().compileStatement(getContext().getString(R.string.SQLUserInsert));
        }
        runInTransaction(db -> {
            for (User user : users) {
                bindUser(insertUserStatement, user);
                insertUserStatement.executeInsert();
            }
            return true;
        });
        notifyTableChanged("'user'");
    }

    /**
     * Indexes are 1-based and must match the placeholder order in the SQLUserInsert resource.
     * Adding or reordering columns there means renumbering here.
     */
    private void bindUser(SQLiteStatement statement, User user) {
        StatementBinder binder = new StatementBinder(statement);
        binder.bind(1, user.getId());
        binder.bind(2, user.getAddressCity());
        binder.bind(3, user.getAddressCountry());
        binder.bind(4, user.getAddressPostalCode());
        binder.bind(5, user.getAddressStateId());
        binder.bind(6, user.getAddressStreet1());
        binder.bind(7, user.getAddressStreet2());
        binder.bind(8, user.getAddressType());
        binder.bind(9, user.getEmail());
        binder.bind(10, user.getFirstName());
        binder.bind(11, user.getLastName());
        binder.bind(12, user.getPrefix());
        binder.bind(13, user.getStatus());
        binder.bind(14, user.getStatusMessage());
        binder.bind(15, user.getSuffix());
        binder.bind(16, user.getTitle());
    }

    /**
     * Returns the row count from deleteTable for the quoted extension table.
     */
    public int deleteExtensions() {
        return deleteTable("'extension'");
    }

    /**
     * Same pattern as insertUsers: one compiled statement, one transaction for the whole list,
     * then one table announcement.
     */
    public void insertExtensions(List<Extension> extensions) {
        if (insertExtensionStatement == null) {
            insertExtensionStatement = getDatabase().compileStatement(getContext().getString(R.string.SQLExtensionInsert));
        }
        runInTransaction(db -> {
            for (Extension extension : extensions) {
                bindExtension(insertExtensionStatement, extension);
                insertExtensionStatement.executeInsert();
            }
            return true;
        });
        notifyTableChanged("'extension'");
    }

    /**
     * Indexes 1 to 7 go through StatementBinder, but the location id at 8 uses bindLong directly.
     * A user id of null or 0 is bound as SQL NULL, so an extension without an owner stores no user
     * reference rather than the value 0.
     */
    private void bindExtension(SQLiteStatement statement, Extension extension) {
        StatementBinder binder = new StatementBinder(statement);
        binder.bind(1, extension.getId());
        binder.bind(2, extension.getExtension());
        binder.bind(3, extension.getCallerId());
        binder.bind(4, extension.getAvailabilityStatus());
        binder.bind(5, extension.getNumber());
        binder.bind(6, extension.getStatus());
        Integer userId = extension.getUserId();
        if (userId != null && userId != 0) {
            binder.bind(7, userId);
        } else {
            binder.bind(7, (Integer) null);
        }
        statement.bindLong(8, extension.getLocationId());
    }


    /**
     * Add item to the favorite list
     *
     * @param number which item identify
     */
    public void insertFavorite(String number) {
        // This is a single-row insert, so it runs through resolveLong without runInTransaction.
        // The row id it returns is discarded.
        if (insertFavoriteStatement == null) {
            insertFavoriteStatement = getDatabase().compileStatement(getContext().getString(R.string.SQlFavoriteInsert));
        }
        resolveLong(() -> {
            insertFavoriteStatement.bindString(1, number);
            return insertFavoriteStatement.executeInsert();
        });
        notifyTableChanged("'favorite'");
    }

    public void insertFavorites(List<String> favorites) {
        if (insertFavoriteStatement == null) {
            insertFavoriteStatement = getDatabase().compileStatement(getContext().getString(R.string.SQlFavoriteInsert));
        }
        // Reuses the same statement as insertFavorite, rebinding the number for each entry inside
        // one transaction.
        runInTransaction(db -> {
            for (String favorite : favorites) {
                insertFavoriteStatement.bindString(1, favorite);
                insertFavoriteStatement.executeInsert();
            }
            return true;
        });
        notifyTableChanged("'favorite'");
    }

    /**
     * Add (or move) item to a position. Putting item into negative position mean nothing happen.
     *
     * @param number which item identify
     * @param toPos  new item position
     */
    public void insertFavoriteAtPosition(String number, int fromPos, int toPos, ContentObserver observerToExclude) {
        // toPos is a row index in the SQLFavoriteSelectAll order. The stored position value at
        // that row becomes lastId, so the method works even when positions have gaps. If the table
        // is empty or toPos is outside 0..count-1, lastId stays -1 and the method returns without
        // writing or notifying. A stored position of -1 would take the same early exit.
        Cursor cursor = getDatabase().rawQuery(getContext().getString(R.string.SQLFavoriteSelectAll), null);
        int lastId;
        if (cursor.moveToFirst() && toPos >= 0 && toPos < cursor.getCount() && cursor.moveToPosition(toPos)) {
            int index = cursor.getColumnIndex("position");
            lastId = cursor.getInt(index);
        } else {
            lastId = -1;
        }
        cursor.close();
        if (lastId != -1) {
            runInTransaction(db -> {
                // Shift the following entries to make room at the target position
                SQLiteStatement statement;
                // Moving up (fromPos > toPos) shifts the target row and everything after it, and
                // the entry takes the target's own position. Moving down shifts only rows after
                // the target, and the entry takes lastId + 1, landing just behind it. With
                // positions 0 to 3: moving from 3 to 1 gives lastId 1, positions 1, 2, 3 become 2,
                // 3, 4, and the entry is inserted at 1. Moving from 0 to 2 gives lastId 2,
                // position 3 becomes 4, and the entry is inserted at 3.
                if (fromPos > toPos) {
                    // The shift UPDATE is compiled on every call rather than cached in a field;
                    // both variants differ only in >= versus >.
                    statement = getDatabase().compileStatement("UPDATE favorite SET position = position + 1 WHERE position >= ?");
                } else {
                    statement = getDatabase().compileStatement("UPDATE favorite SET position = position + 1 WHERE position > ?");
                }
                statement.bindLong(1, lastId);
                statement.executeUpdateDelete();
                if (insertFavoriteWithPositionStatement == null) {
                    insertFavoriteWithPositionStatement = getDatabase().compileStatement(getContext().getString(R.string.SQlFavoriteInsertWithPosition));
                }
                insertFavoriteWithPositionStatement.bindString(1, number);
                insertFavoriteWithPositionStatement.bindLong(2, fromPos <= toPos ? lastId + 1 : lastId);
                insertFavoriteWithPositionStatement.executeInsert();
                return true;
            });
            // Calls onTableChanged directly, so the given observer is passed through as the one to
            // exclude from the notification.
            onTableChanged("'favorite'", observerToExclude);
        }
    }


    /**
     * Delete item from favorite list
     *
     * @param number which item identify
     * @return number of deleted items
     */
    public int deleteFavorite(String number) {
        // Passes no observer to exclude.
        return deleteFavoriteByNumber(number, null);
    }

    /**
     * Delete item from favorite list
     *
     * @param number which item identify
     * @return number of deleted items
     */
    public int deleteFavoriteByNumber(String number, ContentObserver excludeObserver) {
        if (deleteFavoriteByNumberStatement == null) {
            deleteFavoriteByNumberStatement = getDatabase().compileStatement(getContext().getString(R.string.SQlFavoriteDeleteByNumber));
        }
        // The result is executeUpdateDelete's count of removed rows, narrowed to int. The favorite
        // URI is notified even when nothing matched.
        long id = resolveLong(() -> {
            deleteFavoriteByNumberStatement.bindString(1, number);
            return deleteFavoriteByNumberStatement.executeUpdateDelete();
        });
        onTableChanged("'favorite'", excludeObserver);
        return (int) id;
    }

    /**
     * Empties the favorite table and returns the removed row count.
     */
    public int deleteFavorites() {
        return deleteTable("'favorite'");
    }

    /**
     * Use to get favorite, no matter what type
     */
    public List<String> getFavoriteNumbers() {
        // Collects only each favorite's number, in query order. The cursor is closed here, and an
        // empty list comes back when there are no favorites.
        Cursor cursor = getDatabase().rawQuery(getContext().getString(R.string.SQLFavoriteSelectAll), null);
        List<String> result = new ArrayList<>();
        if (cursor != null) {
            for (Favorite favorite : new FavoriteCursor(cursor)) {
                result.add(favorite.getNumber());
            }
            cursor.close();
        }
        return result;
    }

    public IterableCursor<Extension> getFavoriteExtensionsByUserId(Integer userId) {
        // userId must be non-null. The cursor watches extensionFavoriteUri, which both favorite
        // and extension writes notify.
        Cursor cursor = getDatabase().rawQuery(getContext().getString(R.string.SQLFavoriteSelectByUserIDWithoutOrderBy), new String[]{userId.toString()});
        cursor.setNotificationUri(getContext().getContentResolver(), ContactUris.extensionFavoriteUri);
        return new ExtensionCursor(cursor);
    }

    public IterableCursor<Extension> getFavoriteExtensions() {
        Cursor cursor = getDatabase().rawQuery(getContext().getString(R.string.SQLFavoriteSelectAllOnlyExtension), null);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactUris.extensionFavoriteUri);
        return new ExtensionCursor(cursor);
    }

    public IterableCursor<Location> getLocations() {
        // This cursor watches only locationUri, which just the 'location' case notifies.
        Cursor cursor = getDatabase().rawQuery(getContext().getString(R.string.SQLLocationSelectAll), null);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactUris.locationUri);
        return new LocationCursor(cursor);
    }

    public IterableCursor<Location> getVisibleOrderedLocations() {
        // This cursor watches locationOrderUri, which location, hidden-location and location-order
        // writes all notify, so hiding or reordering refreshes it.
        Cursor cursor = getDatabase().rawQuery(getContext().getString(R.string.SQLLocationSelectOnlyVisibleAndOrdered), null);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactUris.locationOrderUri);
        return new LocationCursor(cursor);
    }

    public int deleteLocations() {
        return deleteTable("'location'");
    }

    /**
     * For each location, the SQLOrderLocationInsertIgnore statement runs first, with the location
     * id bound to both of its parameters. The location row is inserted after it. Only 'location'
     * is announced, but that case also notifies both location-order URIs.
     */
    public void insertLocations(List<Location> locations) {
        if (insertOrderLocationIgnoreStatement == null) {
            insertOrderLocationIgnoreStatement = getDatabase().compileStatement(getContext().getString(R.string.SQLOrderLocationInsertIgnore));
        }
        if (insertLocationStatement == null) {
            insertLocationStatement = getDatabase().compileStatement(getContext().getString(R.string.SQLLocationInsert));
        }
        runInTransaction(db -> {
            for (Location location : locations) {
                insertOrderLocationIgnoreStatement.bindLong(1, location.getId());
                insertOrderLocationIgnoreStatement.bindLong(2, location.getId());
                insertOrderLocationIgnoreStatement.executeInsert();
                bindLocation(insertLocationStatement, location);
                insertLocationStatement.executeInsert();
            }
            return true;
        });
        notifyTableChanged("'location'");
    }

    private void bindLocation(SQLiteStatement statement, Location location) {
        StatementBinder binder = new StatementBinder(statement);
        // Three parameters: id, name and prefix, in the order the SQLLocationInsert placeholders
        // expect.
        binder.bind(1, location.getId());
        binder.bind(2, location.getName());
        binder.bind(3, location.getPrefix());
    }

    /**
     * Add location to the hidden list
     *
     * @param locationId Location identify
     */
    public void insertHiddenLocation(Integer locationId) {
        // A single insert, not wrapped in a transaction. locationId must be non-null because it is
        // unboxed for bindLong.
        if (insertHiddenLocationStatement == null) {
            insertHiddenLocationStatement = getDatabase().compileStatement(getContext().getString(R.string.SQLHiddenLocationInsert));
        }
        resolveLong(() -> {
            insertHiddenLocationStatement.bindLong(1, locationId);
            return insertHiddenLocationStatement.executeInsert();
        });
        notifyTableChanged("'location_hidden'");
    }

    public void insertHiddenLocations(List<Integer> ids) {
        if (insertHiddenLocationStatement == null) {
            insertHiddenLocationStatement = getDatabase().compileStatement(getContext().getString(R.string.SQLHiddenLocationInsert));
        }
        // One transaction for all ids; the statement is rebound for each and the single
        // 'location_hidden' announcement follows.
        runInTransaction(db -> {
            for (Integer id : ids) {
                insertHiddenLocationStatement.bindLong(1, id);
                insertHiddenLocationStatement.executeInsert();
            }
            return true;
        });
        notifyTableChanged("'location_hidden'");
    }

    public int deleteHiddenLocations() {
        return deleteTable("'location_hidden'");
    }

    public List<Integer> getHiddenLocationIds() {
        // Reads the _id column of each row into a list. The cursor is closed before returning, so
        // the list is a snapshot with no change tracking.
        Cursor cursor = getDatabase().rawQuery(getContext().getString(R.string.SQLHiddenLocationSelectAll), null);
        List<Integer> result = new ArrayList<>();
        if (cursor != null) {
            for (Integer id : new IntegerCursor(cursor, BaseColumns._ID)) {
                result.add(id);
            }
            cursor.close();
        }
        return result;
    }

    public List<Integer> getOrderedLocationIds() {
        // Ids come back in the order SQLOrderLocationSelectAllByPosition returns them, read from
        // the _id column.
        Cursor cursor = getDatabase().rawQuery(getContext().getString(R.string.SQLOrderLocationSelectAllByPosition), null);
        List<Integer> result = new ArrayList<>();
        if (cursor != null) {
            for (Integer id : new IntegerCursor(cursor, BaseColumns._ID)) {
                result.add(id);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Positions follow list order from 0. For example, ids [5, 2, 9] get positions 0, 1 and 2.
     */
    public void insertOrderLocations(List<Integer> ids) {
        if (insertOrderLocationStatement == null) {
            insertOrderLocationStatement = getDatabase().compileStatement(getContext().getString(R.string.SQLOrderLocationInsert));
        }
        runInTransaction(db -> {
            int position = 0;
            for (Integer id : ids) {
                insertOrderLocationStatement.bindLong(1, id);
                insertOrderLocationStatement.bindLong(2, position);
                insertOrderLocationStatement.executeInsert();
                position++;
            }
            return true;
        });
        notifyTableChanged("'location_order'");
    }

    public void moveOrderLocation(int id, int fromPos, int toPos) {
        // toPos counts only visible locations, because hidden ids are filtered out and rows are
        // ordered by position, then _id, which breaks ties. The shift UPDATE below covers every
        // row in location_order, hidden ones included, so hidden entries past the target move up
        // with the rest.
        Cursor cursor = getDatabase().rawQuery("SELECT _id, position FROM location_order WHERE _id NOT IN (SELECT _id FROM location_hidden) ORDER BY position, _id", null);
        int lastId;
        if (cursor.moveToFirst() && toPos >= 0 && toPos < cursor.getCount() && cursor.moveToPosition(toPos)) {
            int index = cursor.getColumnIndex("position");
            lastId = cursor.getInt(index);
        } else {
            lastId = -1;
        }
        cursor.close();
        // As with favorites, lastId is the stored position value found at visible index toPos. An
        // out-of-range toPos or an empty result skips all writes and notification.
        if (lastId != -1) {
            runInTransaction(db -> {
                // Shift the following entries to make room at the target position
                SQLiteStatement statement;
                if (fromPos > toPos) {
                    statement = getDatabase().compileStatement("UPDATE location_order SET position = position + 1 WHERE position >= ?");
                } else {
                    statement = getDatabase().compileStatement("UPDATE location_order SET position = position + 1 WHERE position > ?");
                }
                statement.bindLong(1, lastId);
                statement.executeUpdateDelete();
                if (insertOrderLocationStatement == null) {
                    insertOrderLocationStatement = getDatabase().compileStatement(getContext().getString(R.string.SQLOrderLocationInsert));
                }
                insertOrderLocationStatement.bindLong(1, id);
                // Same slot rule as insertFavoriteAtPosition: lastId when moving up, lastId + 1
                // when moving down, just after the shifted gap.
                insertOrderLocationStatement.bindLong(2, fromPos <= toPos ? lastId + 1 : lastId);
                insertOrderLocationStatement.executeInsert();
                return true;
            });
            // Announced without an excluded observer, so every location-order observer is
            // notified, including the caller's.
            notifyTableChanged("'location_order'");
        }
    }

    public int deleteOrderLocations() {
        return deleteTable("'location_order'");
    }

    public IterableCursor<Group> getGroupsWithUsers() {
        // This cursor watches groupUri, which 'group' writes notify.
        Cursor cursor = getDatabase().rawQuery(getContext().getString(R.string.SQLGroupWithUsersSelectAll), null);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactUris.groupUri);
        return new GroupCursor(cursor);
    }

    public Group getGroupById(Integer groupId) {
        // groupId must be non-null; the single group is read from the wrapped cursor by readFirst.
        Cursor cursor = getDatabase().rawQuery(getContext().getString(R.string.SQLGroupSelectByID), new String[]{groupId.toString()});
        return readFirst(new GroupCursor(cursor));
    }

    public int deleteGroups() {
        // Only the group table's count is returned. The group_extension and group_user link tables
        // are cleared too, and their counts are discarded.
        int result = deleteTable("'group'");
        deleteTable("'group_extension'");
        deleteTable("'group_user'");
        return result;
    }

    /**
     * The name goes through bindString, which on Android rejects null, so every inserted group
     * needs a name.
     */
    private void bindGroup(SQLiteStatement statement, Group group) {
        statement.bindLong(1, group.getId());
        statement.bindString(2, group.getName());
    }

    /**
     * Parameter 1 of the group-user statement is bound once per group. It stays bound while
     * parameter 2 is rebound for each member, since a SQLiteStatement keeps its bindings across
     * executes. A group with no users inserts only its group row.
     */
    public void insertGroups(List<GroupWithUsers> groups) {
        if (insertGroupStatement == null) {
            insertGroupStatement = getDatabase().compileStatement(getContext().getString(R.string.SQLGroupInsert));
        }
        if (insertGroupUserStatement == null) {
            insertGroupUserStatement = getDatabase().compileStatement(getContext().getString(R.string.SQLGroupUserInsert));
        }
        runInTransaction(db -> {
            for (GroupWithUsers group : groups) {
                bindGroup(insertGroupStatement, group);
                insertGroupStatement.executeInsert();
                insertGroupUserStatement.bindLong(1, group.getId());
                for (GroupWithUsers.User user : group.getUsers()) {
                    insertGroupUserStatement.bindLong(2, user.getUserId());
                    insertGroupUserStatement.executeInsert();
                }
            }
            return true;
        });
        // Both tables are announced: group_user refreshes the group-user views, and group
        // refreshes the group and group DID lists.
        notifyTableChanged("'group_user'");
        notifyTableChanged("'group'");
    }

    public int deleteActivities() {
        return deleteTable("'activity'");
    }

    public int deleteVoicemails() {
        return deleteTable("'voicemail'");
    }

    /**
     * Same batch pattern as the other list inserts, announcing 'userDid' once after the
     * transaction.
     */
    public void insertUserDids(List<UserDid> userDids) {
        if (insertUserDidStatement == null) {
            insertUserDidStatement = getDatabase().compileStatement(getContext().getString(R.string.SQLUserDidInsert));
        }
        runInTransaction(db -> {
            for (UserDid userDid : userDids) {
                bindUserDid(insertUserDidStatement, userDid);
                insertUserDidStatement.executeInsert();
            }
            return true;
        });
        notifyTableChanged("'userDid'");
    }

    private void bindUserDid(SQLiteStatement statement, UserDid userDid) {
        StatementBinder binder = new StatementBinder(statement);
        // Binds the DID, its user id and its location id in that order.
        binder.bind(1, userDid.getDid());
        binder.bind(2, userDid.getUserId());
        binder.bind(3, userDid.getLocationId());
    }

    public IterableCursor<UserDid> getUserDidsByUserId(Integer userId) {
        // A null signal means the query cannot be canceled.
        return queryUserDidsByUserId(userId, null);
    }

    public IterableCursor<UserDid> queryUserDidsByUserId(Integer userId, CancellationSignal cancellationSignal) {
        // A canceled signal makes rawQuery throw OperationCanceledException instead of returning a
        // cursor. The cursor watches userDidUri, which onTableChanged notifies only for 'userDid'
        // writes.
        Cursor cursor = getDatabase().rawQuery(getContext().getString(R.string.SQLUserDidSelectByUserId), new String[]{userId.toString()}, cancellationSignal);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactUris.userDidUri);
        return new UserDidCursor(cursor);
    }

    public int deleteUserDids() {
        return deleteTable("'userDid'");
    }

    /**
     * Clears the tables through their own delete methods, favorites first, discarding each row
     * count. deleteGroups also empties the two group link tables.
     */
    public void deleteAllTables() {
        deleteFavorites();
        deleteExtensions();
        deleteLocations();
        deleteUsers();
        deleteGroups();
        deleteActivities();
        deleteVoicemails();
        deleteOrderLocations();
        deleteHiddenLocations();
    }
}
