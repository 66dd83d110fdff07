/*
 * Wraps the deletion of all rows in the settings table as a LongProvider, so that
 * SettingsStore.clearAll can run it through resolveLong. The delete happens only when getValue is
 * called.
 */
package com.elromex.starcommon.settings;

import com.elromex.starcommon.contacts.ContactsDao;

final class ClearTask implements ContactsDao.LongProvider {
    private final SettingsStore store;

    private ClearTask(SettingsStore store) {
        this.store = store;
    }

    public static ContactsDao.LongProvider create(SettingsStore store) {
        return new ClearTask(store);
    }

    @Override
    public long getValue() {
        return store.getDatabase().delete("settings", null, null);
    }
}
