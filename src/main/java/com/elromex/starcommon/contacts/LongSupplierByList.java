package com.elromex.starcommon.contacts;

import java.util.List;

/**
 * Adapts a list to ContactsDao.LongProvider; the list is held by reference, so changes made to it
 * before getValue is called are seen by the count.
 */
final class LongSupplierByList implements ContactsDao.LongProvider {
    private final ContactsDatabase owner;
    private final List values;

    private LongSupplierByList(ContactsDatabase owner, List values) {
        this.owner = owner;
        this.values = values;
    }

    public static ContactsDao.LongProvider of(ContactsDatabase owner, List values) {
        return new LongSupplierByList(owner, values);
    }

    @Override
    public long getValue() {
        return owner.lambda$countWhereQuery$0$ContactsDatabase(values);
    }
}
