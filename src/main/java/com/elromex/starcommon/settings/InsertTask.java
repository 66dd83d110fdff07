/*
 * Writes a batch of key/value pairs of one type into the settings table inside a single database
 * transaction. It uses an insert-or-replace statement that is compiled once and cached on the
 * SettingsStore. getValue returns how many rows were written, counting each insert whose row id is
 * not -1.
 */
package com.elromex.starcommon.settings;

import android.content.ContentValues;

import com.elromex.starcommon.R;
import com.elromex.starcommon.contacts.ContactsDao;

final class InsertTask implements ContactsDao.LongProvider {
    private final SettingsStore store;
    private final String type;
    private final ContentValues values;

    private InsertTask(SettingsStore store, String type, ContentValues values) {
        this.store = store;
        this.type = type;
        this.values = values;
    }

    public static ContactsDao.LongProvider create(SettingsStore store, String type, ContentValues values) {
        return new InsertTask(store, type, values);
    }

    @Override
    public long getValue() {
        // The transaction begins before the try, so endTransaction in the finally always pairs
        // with it. If any insert throws, setTransactionSuccessful is skipped and the whole batch
        // rolls back.
        store.getDatabase().beginTransaction();

        if (store.insertStatement == null) {
            store.insertStatement = store.getDatabase().compileStatement(store.getContext().getString(R.string.SQLSettingsInsertReplace));
        }

        // Statement arguments: key, value, type
        String[] args = new String[3];
        // The type slot is the same for every row, so it is set once before the loop while key and
        // value change for each entry.
        args[2] = type;
        long succeed = 0;
        try {
            for (String key : values.keySet()) {
                args[0] = key;
                String value = values.getAsString(key);
                // A null value is stored as an empty string, so {"a": null} writes key a with
                // value "" under the task's type.
                args[1] = value == null ? "" : value;

                store.insertStatement.bindAllArgsAsStrings(args);
                long id = store.insertStatement.executeInsert();
                if (id != -1) {
                    succeed++;
                }
            }

            store.getDatabase().setTransactionSuccessful();
        } finally {
            store.getDatabase().endTransaction();
        }
        return succeed;
    }
}
