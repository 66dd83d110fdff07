/*
 * Base class for SQLite-backed DAOs: it keeps the application context and one writable database
 * opened at construction, runs caller work inside a transaction, reads the first row of a wrapped
 * cursor and clears tables. Clearing a table goes through a LongProvider, then calls the subclass
 * hook onTableChanged with a null observer. Content change notifications are handed to one static
 * cached thread pool shared by all DAOs, so callers never wait on the content resolver.
 */
package com.elromex.starcommon.contacts;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.elromex.starcommon.contacts.cursors.IterableCursor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SelfType lets runInTransaction pass the concrete subclass to the filter, so callers need no
 * cast.
 */
public abstract class ContactsDao<SelfType extends ContactsDao<SelfType>> {

    /**
     * Filter for run in transaction
     */
    public interface Filter<T> {
        boolean accept(T value);
    }

    public interface LongProvider {
        long getValue();
    }

    protected static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Logger logger = LoggerFactory.getLogger(ContactsDao.class);

    private final Context context;
    private final SQLiteDatabase database;

    public ContactsDao(Context context, SQLiteOpenHelper helper) {
        this.context = context.getApplicationContext();
        database = helper.getWritableDatabase();
    }

    public Context getContext() {
        return context;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void runInTransaction(Filter<SelfType> filter) {
        //noinspection unchecked
        getDatabase().beginTransaction();
        try {
            // The transaction commits only when the filter returns true; a false result or a
            // thrown exception leaves it unmarked, so endTransaction rolls it back.
            if (filter.accept((SelfType) this)) {
                getDatabase().setTransactionSuccessful();
            }
        } finally {
            getDatabase().endTransaction();
        }
    }

    protected final long resolveLong(LongProvider provider) {
        return provider.getValue();
    }

    protected <T> T readFirst(IterableCursor<T> iterableCursor) {
        Cursor cursor = iterableCursor.getWrappedCursor();
        if (cursor != null) {
            T r = null;
            // An empty cursor is still closed and yields null; a null wrapped cursor also yields
            // null, with nothing closed.
            if (iterableCursor.getCount() > 0) {
                r = iterableCursor.get(0);
            }
            cursor.close();
            return r;
        }
        return null;
    }

    protected int deleteTable(String table) {
        long r = resolveLong(DeleteTableOperation.create(this, table));
        notifyTableChanged(table);
        return (int) r;
    }

    protected void notifyChange2(Uri uri, ContentObserver observer) {
        notifyChangeAsync(uri, observer, false);
    }

    protected void notifyChangeAsync(Uri uri, ContentObserver observer, boolean syncToNetwork) {
        EXECUTOR.execute(NotifyChangeTask.create(this, uri, observer, syncToNetwork));
    }

    protected void notifyTableChanged(String table) {
        onTableChanged(table, null);
    }

    protected abstract void onTableChanged(String table, ContentObserver skip);
}
