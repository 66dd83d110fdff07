package com.elromex.starcommon.contacts;

/**
 * Adapts one string key to ContactsDao.LongProvider; the count is read from the owner each time
 * getValue is called, not when the provider is built.
 */
final class LongSupplierByString implements ContactsDao.LongProvider {
    private final ContactsDatabase owner;
    private final String key;

    private LongSupplierByString(ContactsDatabase owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    /**
     * Factory, the constructor is private so every instance comes from here.
     */
    public static ContactsDao.LongProvider of(ContactsDatabase owner, String key) {
        return new LongSupplierByString(owner, key);
    }

    @Override
    public long getValue() {
        return owner.lambda$countByOnlineOfflineMobile$9$ContactsDatabase(key);
    }
}
