package com.elromex.starfax.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The faxes database: the fax files of each folder and the folders. One instance is shared, built
 * on the application context. The queries live in the SQL string resources; column names are the
 * ones FaxFileCursor reads.
 */
public class FaxDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "faxes.db";
    /**
     * onUpgrade does nothing, so raising the version alone leaves existing tables as they are.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Bind order of SQLFaxFileInsert. A fax is keyed by its id and folder, so a fax pushed again
     * replaces its row.
     */
    private static final String CREATE_FAX_FILE = "CREATE TABLE fax_file (_id INTEGER, folderId INTEGER, fileName TEXT, pageCount INTEGER, time INTEGER, fromDid TEXT, fromUsersId INTEGER, toDid TEXT, toUsersId INTEGER, workflowStateId INTEGER, workflowDescription TEXT, PRIMARY KEY (_id, folderId))";
    /**
     * An INTEGER PRIMARY KEY aliases the rowid, so each folder id is unique.
     */
    private static final String CREATE_FAX_FOLDER = "CREATE TABLE fax_folder (_id INTEGER PRIMARY KEY, title TEXT)";

    /**
     * Volatile, so a thread that sees a non-null instance also sees it fully constructed.
     */
    private static volatile FaxDatabaseHelper instance;

    private FaxDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static FaxDatabaseHelper getInstance(Context context) {
        // The volatile field is read once on the fast path; the lock is taken only while it is
        // still null.
        FaxDatabaseHelper local = instance;
        if (local == null) {
            synchronized (FaxDatabaseHelper.class) {
                local = instance;
                if (local == null) {
                    // The application context is used, so the shared helper holds no Activity.
                    instance = local = new FaxDatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return local;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; both tables are created together.
        db.execSQL(CREATE_FAX_FILE);
        db.execSQL(CREATE_FAX_FOLDER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
