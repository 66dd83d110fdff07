package com.elromex.starcommon.contacts;

/**
 * Adapts a boxed Integer to ContactsDao.LongProvider; the value may be null and is passed through
 * to the owner unchanged.
 */
final class LongSupplierByInteger implements ContactsDao.LongProvider {
    private final ContactsDatabase owner;
    private final Integer value;

    private LongSupplierByInteger(ContactsDatabase owner, Integer value) {
        this.owner = owner;
        this.value = value;
    }

    public static ContactsDao.LongProvider of(ContactsDatabase owner, Integer value) {
        return new LongSupplierByInteger(owner, value);
    }

    @Override
    public long getValue() {
        return owner.lambda$countNonGroupContacts$16$ContactsDatabase(value);
    }
}
