/*
 * Inserts a list of fax files in one transaction, through the insert statement that
 * FaxDatabase.insertFiles compiles beforehand, binding each file with bindFile. If any insert
 * throws, the transaction ends without being marked successful, so none of the batch's rows are
 * kept. getValue always returns 0.
 */
package com.elromex.starfax.faxes;

import com.elromex.starcommon.contacts.ContactsDao;
import com.elromex.starfax.models.FaxFile;

import java.util.List;

final class InsertFilesTask implements ContactsDao.LongProvider {

	private final FaxDatabase dao;
	private final List<FaxFile> files;

	private InsertFilesTask(FaxDatabase dao, List<FaxFile> files) {
		this.dao = dao;
		this.files = files;
	}

	public static ContactsDao.LongProvider create(FaxDatabase dao, List<FaxFile> files) {
		return new InsertFilesTask(dao, files);
	}

	@Override
	public long getValue() {
		dao.getDatabase().beginTransaction();
		try {
			for(FaxFile file: files){
				FaxDatabase.bindFile(dao.insertFileStatement, file);
				dao.insertFileStatement.executeInsert();
			}
			dao.getDatabase().setTransactionSuccessful();
		} finally {
			dao.getDatabase().endTransaction();
		}
		return 0;
	}


}
