package com.elromex.starcommon.contacts;

import java.util.List;

/**
 * Adapts a list of ids to ContactsDao.LongProvider; the count is computed lazily from the owner on
 * each getValue call.
 */
final class LongSupplierByIds implements ContactsDao.LongProvider {
    private final ContactsDatabase owner;
    private final List ids;

    private LongSupplierByIds(ContactsDatabase owner, List ids) {
        this.owner = owner;
        this.ids = ids;
    }

    public static ContactsDao.LongProvider of(ContactsDatabase owner, List ids) {
        return new LongSupplierByIds(owner, ids);
    }

    @Override
    public long getValue() {
        return owner.lambda$countContactsById$11$ContactsDatabase(ids);
    }
}
