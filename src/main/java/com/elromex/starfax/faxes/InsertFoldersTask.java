/*
 * Inserts a list of fax folders in one transaction, binding each with FaxDatabase.bindFolder into
 * the shared insert statement that insertFolders compiles first. An exception skips
 * setTransactionSuccessful, so endTransaction rolls back every folder in the batch. The returned 0
 * carries no count.
 */
package com.elromex.starfax.faxes;

import com.elromex.starcommon.contacts.ContactsDao;
import com.elromex.starfax.models.FaxFolder;

import java.util.List;

final class InsertFoldersTask implements ContactsDao.LongProvider {

	private final FaxDatabase dao;
	private final List<FaxFolder> folders;

	private InsertFoldersTask(FaxDatabase dao, List<FaxFolder> folders) {
		this.dao = dao;
		this.folders = folders;
	}

	public static ContactsDao.LongProvider create(FaxDatabase dao, List<FaxFolder> folders) {
		return new InsertFoldersTask(dao, folders);
	}

	@Override
	public long getValue() {
		dao.getDatabase().beginTransaction();
		try {
			for(FaxFolder folder: folders){
				FaxDatabase.bindFolder(dao.insertFolderStatement, folder);
				dao.insertFolderStatement.executeInsert();
			}
			dao.getDatabase().setTransactionSuccessful();
		} finally {
			dao.getDatabase().endTransaction();
		}
		return 0;
	}
}
