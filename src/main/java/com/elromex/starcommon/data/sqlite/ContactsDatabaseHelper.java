package com.elromex.starcommon.data.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The contacts database: users, extensions, favorites, locations with their hidden and order
 * lists, groups, user DIDs, and the activity and voicemail tables (only ever emptied). One
 * instance is shared, built on the application context. The queries live in the SQL string
 * resources; column names are the ones the cursors read, case included.
 */
public class ContactsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * This file sits in the app's database directory, apart from DatabaseHelper's file, so the two
     * never share tables.
     */
    private static final String DATABASE_NAME = "contacts.db";
    /**
     * Raising this runs onUpgrade, which changes nothing, so new tables or columns reach fresh
     * installs only.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Bind order of SQLUserInsert. Placeholder users (negative ids) come after the real ones, so
     * the insert replaces by id.
     */
    private static final String CREATE_USER = "CREATE TABLE user (_id INTEGER PRIMARY KEY, addressCity TEXT, addressCountry TEXT, addressPostalCode TEXT, addressState TEXT, addressStreet1 TEXT, addressStreet2 TEXT, addressType TEXT, email TEXT, firstName TEXT, lastName TEXT, prefix TEXT, status INTEGER, statusMessage TEXT, suffix TEXT, title TEXT)";
    /**
     * Bind order of SQLExtensionInsert; userID is NULL for an extension without a user. number is
     * the location prefix followed by the extension, and favorites refer to it.
     */
    private static final String CREATE_EXTENSION = "CREATE TABLE extension (_id INTEGER PRIMARY KEY, extension TEXT, callerID TEXT, availabilityStatus TEXT, number TEXT, status INTEGER, userID INTEGER, locationID INTEGER)";
    /**
     * This index lets a user's extensions be found without scanning the whole table.
     */
    private static final String CREATE_EXTENSION_USER_INDEX = "CREATE INDEX extension_userID ON extension (userID)";
    /**
     * One row per number; position orders the list.
     */
    private static final String CREATE_FAVORITE = "CREATE TABLE favorite (number TEXT PRIMARY KEY, position INTEGER)";
    private static final String CREATE_LOCATION = "CREATE TABLE location (_id INTEGER PRIMARY KEY, name TEXT, prefix TEXT)";
    /**
     * _id is the location id.
     */
    private static final String CREATE_LOCATION_HIDDEN = "CREATE TABLE location_hidden (_id INTEGER PRIMARY KEY)";
    /**
     * _id is the location id. Kept when the location table is emptied by a contacts sync.
     */
    private static final String CREATE_LOCATION_ORDER = "CREATE TABLE location_order (_id INTEGER PRIMARY KEY, position INTEGER)";
    /**
     * group is an SQL keyword, so the name must be quoted here and in every query.
     */
    private static final String CREATE_GROUP = "CREATE TABLE \"group\" (_id INTEGER PRIMARY KEY, name TEXT)";
    /**
     * The composite key allows each user only once per group; a plain duplicate insert fails.
     */
    private static final String CREATE_GROUP_USER = "CREATE TABLE group_user (groupID INTEGER, userID INTEGER, PRIMARY KEY (groupID, userID))";
    /**
     * The composite key allows each extension only once per group; a plain duplicate insert fails.
     */
    private static final String CREATE_GROUP_EXTENSION = "CREATE TABLE group_extension (groupID INTEGER, extensionID INTEGER, PRIMARY KEY (groupID, extensionID))";
    /**
     * Bind order of SQLUserDidInsert.
     */
    private static final String CREATE_USER_DID = "CREATE TABLE userDid (did TEXT, userID INTEGER, locationID INTEGER, UNIQUE (did, userID))";
    private static final String CREATE_ACTIVITY = "CREATE TABLE activity (_id INTEGER PRIMARY KEY)";
    private static final String CREATE_VOICEMAIL = "CREATE TABLE voicemail (_id INTEGER PRIMARY KEY)";

    /**
     * volatile is required by the double-checked locking in getInstance.
     */
    private static volatile ContactsDatabaseHelper instance;

    private ContactsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The helper is built on the application context, so holding it keeps no activity alive. Any
     * context may be passed.
     */
    public static ContactsDatabaseHelper getInstance(Context context) {
        ContactsDatabaseHelper local = instance;
        if (local == null) {
            synchronized (ContactsDatabaseHelper.class) {
                local = instance;
                if (local == null) {
                    instance = local = new ContactsDatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return local;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs once, when the file is first created, inside a transaction, so a failing
        // statement leaves no half-built schema.
        db.execSQL(CREATE_USER);
        db.execSQL(CREATE_EXTENSION);
        // The index must come after the table it is built on.
        db.execSQL(CREATE_EXTENSION_USER_INDEX);
        db.execSQL(CREATE_FAVORITE);
        db.execSQL(CREATE_LOCATION);
        db.execSQL(CREATE_LOCATION_HIDDEN);
        db.execSQL(CREATE_LOCATION_ORDER);
        db.execSQL(CREATE_GROUP);
        db.execSQL(CREATE_GROUP_USER);
        db.execSQL(CREATE_GROUP_EXTENSION);
        db.execSQL(CREATE_USER_DID);
        db.execSQL(CREATE_ACTIVITY);
        db.execSQL(CREATE_VOICEMAIL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
