package com.elromex.starcommon.contacts;

import java.util.List;

/**
 * Adapts a list of values to ContactsDao.LongProvider; the list is held by reference, so edits
 * before getValue change the result.
 */
final class LongSupplierByValues implements ContactsDao.LongProvider {
    private final ContactsDatabase owner;
    private final List values;

    private LongSupplierByValues(ContactsDatabase owner, List values) {
        this.owner = owner;
        this.values = values;
    }

    public static ContactsDao.LongProvider of(ContactsDatabase owner, List values) {
        return new LongSupplierByValues(owner, values);
    }

    @Override
    public long getValue() {
        return owner.lambda$countForQueries$0$ContactsDatabase( values);
    }
}
