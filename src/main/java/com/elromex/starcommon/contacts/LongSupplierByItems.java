package com.elromex.starcommon.contacts;

import java.util.List;

/**
 * Adapts a list of items to ContactsDao.LongProvider; the list is kept by reference, so later
 * edits to it affect the count.
 */
final class LongSupplierByItems implements ContactsDao.LongProvider {
    private final ContactsDatabase owner;
    private final List items;

    private LongSupplierByItems(ContactsDatabase owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    public static ContactsDao.LongProvider of(ContactsDatabase owner, List items) {
        return new LongSupplierByItems(owner, items);
    }

    @Override
    public long getValue() {
        return owner.lambda$countForFavorites$15$ContactsDatabase(items);
    }
}
