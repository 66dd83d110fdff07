package com.elromex.starcommon.db.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's database, holding the settings table. One instance is shared, built on the
 * application context.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "starcommon.db";
    /**
     * Raising this runs onUpgrade, which changes nothing, so only fresh installs get a changed
     * schema.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The key alone is the primary key: reads and deletes go by key only, so one row per key,
     * whatever its type; an insert-or-replace under another type moves the key to that type.
     */
    private static final String CREATE_SETTINGS = "CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT, type TEXT)";

    /**
     * volatile is required by the double-checked locking in getInstance.
     */
    private static volatile DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The helper is built on the application context, so keeping it leaks no activity. The first
     * caller creates the instance.
     */
    public static DatabaseHelper getInstance(Context context) {
        DatabaseHelper local = instance;
        if (local == null) {
            synchronized (DatabaseHelper.class) {
                local = instance;
                if (local == null) {
                    instance = local = new DatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return local;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SETTINGS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
