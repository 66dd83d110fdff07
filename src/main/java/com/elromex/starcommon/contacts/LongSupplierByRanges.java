package com.elromex.starcommon.contacts;

/**
 * Holds four ints and hands them to the owner's stay-open autocomplete count on every getValue
 * call, so the query is rerun each time.
 */
final class LongSupplierByRanges implements ContactsDao.LongProvider {
    private final ContactsDatabase owner;
    private final int start;
    private final int end;
    private final int step;
    private final int limit;

    private LongSupplierByRanges(ContactsDatabase owner, int start, int end, int step, int limit) {
        this.owner = owner;
        this.start = start;
        this.end = end;
        this.step = step;
        this.limit = limit;
    }

    /**
     * Arguments are passed through positionally; start, end, step and limit must stay in this
     * order.
     */
    public static ContactsDao.LongProvider of(ContactsDatabase owner, int start, int end, int step, int limit) {
        return new LongSupplierByRanges(owner, start, end, step, limit);
    }

    @Override
    public long getValue() {
        return owner.lambda$countAutocompleteStayOpen$2$ContactsDatabase(start, end, step, limit);
    }
}
