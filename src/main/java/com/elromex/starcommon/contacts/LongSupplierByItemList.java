package com.elromex.starcommon.contacts;

import java.util.List;

/**
 * Adapts an item list to ContactsDao.LongProvider; the autocomplete count is fetched from the
 * owner each time getValue is called.
 */
final class LongSupplierByItemList implements ContactsDao.LongProvider {
    private final ContactsDatabase owner;
    private final List itemList;

    private LongSupplierByItemList(ContactsDatabase owner, List itemList) {
        this.owner = owner;
        this.itemList = itemList;
    }

    public static ContactsDao.LongProvider of(ContactsDatabase owner, List itemList) {
        return new LongSupplierByItemList(owner, itemList);
    }

    @Override
    public long getValue() {
        return owner.lambda$countForAutocomplete$14$ContactsDatabase( itemList);
    }
}
