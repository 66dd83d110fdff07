package com.elromex.starcommon.contacts;

import java.util.List;

/**
 * Adapts a list of entries to ContactsDao.LongProvider; the letter count is taken from the owner
 * each time getValue is called.
 */
final class LongSupplierByEntries implements ContactsDao.LongProvider {
    private final ContactsDatabase owner;
    private final List entries;

    private LongSupplierByEntries(ContactsDatabase owner, List entries) {
        this.owner = owner;
        this.entries = entries;
    }

    public static ContactsDao.LongProvider of(ContactsDatabase owner, List entries) {
        return new LongSupplierByEntries(owner, entries);
    }

    @Override
    public long getValue() {
        return owner.lambda$countLetterCountForEntries$5$ContactsDatabase( entries);
    }
}
