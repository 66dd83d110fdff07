package com.elromex.starcommon.contacts;

/**
 * Adapts one string key to ContactsDao.LongProvider; each getValue call asks the owner again, so
 * results follow the current database state.
 */
final class LongSupplierByKey implements ContactsDao.LongProvider {
    private final ContactsDatabase owner;
    private final String key;

    private LongSupplierByKey(ContactsDatabase owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    public static ContactsDao.LongProvider of(ContactsDatabase owner, String key) {
        return new LongSupplierByKey(owner, key);
    }

    @Override
    public long getValue() {
        return owner.lambda$countByOnline$10$ContactsDatabase(key);
    }
}
