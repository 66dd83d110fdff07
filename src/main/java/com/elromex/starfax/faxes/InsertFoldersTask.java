package com.elromex.starfax.faxes;

import com.elromex.starcommon.contacts.ContactsDao;
import com.elromex.starfax.models.FaxFolder;

import java.util.List;

/**
 * Inserts every folder in a single transaction through the statement compiled in insertFolders.
 */
final class InsertFoldersTask implements ContactsDao.LongProvider {

	private final FaxDatabase dao;
	private final List folders;

	private InsertFoldersTask(FaxDatabase dao, List folders) {
		this.dao = dao;
		this.folders = folders;
	}

	public static ContactsDao.LongProvider create(FaxDatabase dao, List folders) {
		return new InsertFoldersTask(dao, folders);
	}

	@Override
	public long getValue() {
		dao.getDatabase().beginTransaction();
		try {
			for(FaxFolder file: (List<FaxFolder>)folders){
				FaxDatabase.bindFolder(dao.insertFolderStatement, file);
				dao.insertFolderStatement.executeInsert();
			}
			dao.getDatabase().setTransactionSuccessful();
		} finally {
			dao.getDatabase().endTransaction();
		}
		// Always returns 0, whatever was inserted.
		return 0;
	}
}
