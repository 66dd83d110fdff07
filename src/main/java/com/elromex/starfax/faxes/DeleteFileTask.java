/*
 * Deletes one fax file row, matched by both file id and folder id. It binds the two ids into the
 * delete statement that FaxDatabase.deleteFile compiles before handing this task to resolveLong,
 * and getValue returns the number of rows removed.
 */
package com.elromex.starfax.faxes;

import com.elromex.starcommon.contacts.ContactsDao;

final class DeleteFileTask implements ContactsDao.LongProvider {

	private final FaxDatabase dao;
	private final int fileId;
	private final int folderId;

	private DeleteFileTask(FaxDatabase dao, int fileId, int folderId) {
		this.dao = dao;
		this.fileId = fileId;
		this.folderId = folderId;
	}

	public static ContactsDao.LongProvider create(FaxDatabase dao, int fileId, int folderId) {
		return new DeleteFileTask(dao,fileId, folderId);
	}

	@Override
	public long getValue() {
		dao.deleteFileStatement.bindLong(1, fileId);
		dao.deleteFileStatement.bindLong(2, folderId);
		return dao.deleteFileStatement.executeUpdateDelete();
	}
}
