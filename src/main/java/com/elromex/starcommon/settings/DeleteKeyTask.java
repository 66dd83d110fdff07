/*
 * Deletes settings by key through a statement that is compiled once and cached on the shared
 * SettingsStore, so later deletes on the same store reuse it. getValue binds the key as the only
 * argument and returns the number of rows changed.
 */
package com.elromex.starcommon.settings;

import com.elromex.starcommon.R;
import com.elromex.starcommon.contacts.ContactsDao;

final class DeleteKeyTask implements ContactsDao.LongProvider {
    private final SettingsStore store;
    private final String key;

    private DeleteKeyTask(SettingsStore store, String key) {
        this.store = store;
        this.key = key;
    }

    public static ContactsDao.LongProvider create(SettingsStore store, String key) {
        return new DeleteKeyTask(store, key);
    }

    @Override
    public long getValue() {
        // The statement is compiled on first use and kept on the store instead of on this
        // short-lived task, so every DeleteKeyTask for that store shares it.
        if (store.deleteStatement == null) {
            store.deleteStatement = store.getDatabase().compileStatement(store.getContext().getString(R.string.SQLSettingsDeleteByKey));
        }

        String[] args = new String[1];
        args[0] = key;
        store.deleteStatement.bindAllArgsAsStrings(args);
        return store.deleteStatement.executeUpdateDelete();
    }
}
