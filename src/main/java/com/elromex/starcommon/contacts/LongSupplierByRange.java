package com.elromex.starcommon.contacts;

/**
 * Holds start, end, step and a key and hands all four to the owner's autocomplete count on every
 * call to getValue.
 */
final class LongSupplierByRange implements ContactsDao.LongProvider {
    private final ContactsDatabase owner;
    private final  int start;
    private final int end;
    private final int step;
    private final String key;

    private LongSupplierByRange(ContactsDatabase owner, int start, int end, int step, String key) {
        this.owner = owner;
        this.start = start;
        this.end = end;
        this.step = step;
        this.key = key;
    }

    /**
     * Arguments are passed through in this order, so swapping start, end or step here changes the
     * query.
     */
    public static ContactsDao.LongProvider of(ContactsDatabase owner, int start, int end, int step, String key) {
        return new LongSupplierByRange(owner, start, end, step, key);
    }

    @Override
    public long getValue() {
        return owner.lambda$countByAutocomplete$13$ContactsDatabase(start, end, step, key);
    }
}
