package com.elromex.starcommon.contacts;

import java.util.List;

/**
 * Adapts a list of records to ContactsDao.LongProvider; the letter count is recomputed on every
 * getValue call, never cached here.
 */
final class LongSupplierByRecords implements ContactsDao.LongProvider {
    private final ContactsDatabase owner;
    private final List records;

    private LongSupplierByRecords(ContactsDatabase owner, List records) {
        this.owner = owner;
        this.records = records;
    }

    public static ContactsDao.LongProvider of(ContactsDatabase owner, List records) {
        return new LongSupplierByRecords(owner, records);
    }

    @Override
    public long getValue() {
        return owner.lambda$countLetterCountForRecords$6$ContactsDatabase( records);
    }
}
