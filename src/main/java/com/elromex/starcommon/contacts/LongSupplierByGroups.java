package com.elromex.starcommon.contacts;

import java.util.List;

/**
 * Adapts a list of groups to ContactsDao.LongProvider; the list is held by reference and read only
 * when getValue runs.
 */
final class LongSupplierByGroups implements ContactsDao.LongProvider {
    private final ContactsDatabase owner;
    private final List groups;

    private LongSupplierByGroups(ContactsDatabase owner, List groups) {
        this.owner = owner;
        this.groups = groups;
    }

    public static ContactsDao.LongProvider of(ContactsDatabase owner, List groups) {
        return new LongSupplierByGroups(owner, groups);
    }

    @Override
    public long getValue() {
        return owner.lambda$countGroupsByIds$1$ContactsDatabase( groups);
    }
}
