/*
 * Wraps a delete of all rows in one table as a LongProvider; getValue runs it on the DAO's
 * database and, with a null where clause, returns the number of rows removed.
 */
package com.elromex.starcommon.contacts;

final class DeleteTableOperation implements ContactsDao.LongProvider {
    private final ContactsDao dao;
    private final String tableName;

    private DeleteTableOperation(ContactsDao dao, String tableName) {
        this.dao = dao;
        this.tableName = tableName;

    }

    public static ContactsDao.LongProvider create(ContactsDao dao, String tableName) {
        return new DeleteTableOperation(dao, tableName);
    }

    @Override
    public long getValue() {
        return dao.getDatabase().delete(tableName, null, null);
    }
}
