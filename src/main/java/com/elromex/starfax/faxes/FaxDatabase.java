/*
 * Reads and writes fax files and folders in SQLite, using SQL text kept in string resources. Each
 * write method compiles its statement into a package-visible field on first use, then passes a
 * task object to resolveLong, and that task binds and runs the statement; the field must be set
 * before the task runs. After each write, notifyTableChanged gets a quoted table name, which
 * onTableChanged maps to the matching FaxUris URI so that cursors from queryByFolderIds can
 * refresh.
 */
package com.elromex.starfax.faxes;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elromex.starcommon.contacts.ContactsDao;
import com.elromex.starcommon.contacts.StatementBinder;
import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starfax.R;
import com.elromex.starfax.database.FaxDatabaseHelper;
import com.elromex.starfax.faxes.cursors.FaxFileCursor;
import com.elromex.starfax.models.FaxFile;
import com.elromex.starfax.models.FaxFolder;

import java.util.Collections;
import java.util.List;

public class FaxDatabase extends ContactsDao<FaxDatabase> {

	/**
	 * Each statement is compiled once, on first use, and then reused; the task classes read these
	 * fields directly, so a field is null until its write method has run.
	 */
	SQLiteStatement insertFileStatement;
	SQLiteStatement deleteFileStatement;
	SQLiteStatement insertFolderStatement;

	public FaxDatabase(Context context) {
		super(context, FaxDatabaseHelper.getInstance(context));
	}

	public FaxFile findFile(int fileId, int folderId) {

		Cursor query = getDatabase().rawQuery(
			getContext().getString(R.string.SQLFaxFileByIdAndFolderId),
			new String[]{String.valueOf(fileId), String.valueOf(folderId)});

		return readFirst(new FaxFileCursor(query));
	}

	/**
	 * Rewrites the literal text "folderId = ?" in the query resource into an OR chain with the ids
	 * written inline, so no bind arguments are passed; for example, ids 3 and 7 give "folderId = 3
	 * OR folderId = 7".
	 */
	public IterableCursor<FaxFile> queryByFolderIds(int... folderIds) {
		String sql = getContext().getString(R.string.SQLFaxFileByFolderId);
		String replacement = "folderId = ?";
		StringBuilder builder = new StringBuilder();

		// expand the single-folder condition into an OR over all requested folders
		for (int i = 0; i < folderIds.length; i++) {
			builder.append("folderId = ").append(folderIds[i]);
			if (i < folderIds.length - 1) {
				builder.append(" OR ");
			}
		}

		sql = sql.replace(replacement, builder.toString());
		Cursor cursor = getDatabase().rawQuery(sql, null);
		// Ties the cursor to fileUri, which onTableChanged notifies after file inserts and
		// deletes.
		cursor.setNotificationUri(getContext().getContentResolver(), FaxUris.fileUri);
		return new FaxFileCursor(cursor);
	}

	public void insertFile(FaxFile file) {
		insertFiles(Collections.singletonList(file));
	}

	public void insertFiles(List<FaxFile> files){
		if(insertFileStatement == null) {
			insertFileStatement = getDatabase().compileStatement(getContext().getString(R.string.SQLFaxFileInsert));
		}

		resolveLong(InsertFilesTask.create(this,files));
		notifyTableChanged("'fax_file'");
	}

	public void deleteFile(int fileId, int folderId) {
		if(deleteFileStatement == null) {
			deleteFileStatement = getDatabase().compileStatement(getContext().getString(R.string.SQLFaxFileDeleteByIdAndFolderId));
		}

		resolveLong(DeleteFileTask.create(this, fileId, folderId));
		notifyTableChanged("'fax_file'");
	}

	public int deleteFiles() {
		return deleteTable("'fax_file'");
	}

	public void insertFolders(List<FaxFolder> folders) {
		if(insertFolderStatement == null) {
			insertFolderStatement = getDatabase().compileStatement(getContext().getString(R.string.SQLFaxFolderInsert));
		}
		resolveLong(InsertFoldersTask.create(this, folders));
		notifyTableChanged("'fax_folder'");
	}

	public int deleteFolders() {
		return deleteTable("'fax_folder'");
	}

	public void deleteAll() {
		deleteFiles();
		deleteFolders();
	}

	@Override
	protected void onTableChanged(String tableName, ContentObserver observer) {
		switch (tableName) {
			case "'fax_file'":
				notifyChange2(FaxUris.fileUri, observer);
				return;
			case "'fax_folder'":
				notifyChange2(FaxUris.folderUri, observer);
				return;
		}
	}

	/**
	 * Positions 1 to 11 must follow the column order of the insert SQL resource; bindFolder below
	 * binds id and then title in the same way.
	 */
	static void bindFile(SQLiteStatement statement, FaxFile file) {
		StatementBinder binder = new StatementBinder(statement);
		binder.bind(1, file.getId());
		binder.bind(2, file.getFolderId());
		binder.bind(3, file.getFileName());
		binder.bind(4, file.getPageCount());
		binder.bind(5, file.getTime());
		binder.bind(6, file.getFromDid());
		binder.bind(7, file.getFromUsersID());
		binder.bind(8, file.getToDid());
		binder.bind(9, file.getToUsersID());
		binder.bind(10, file.getWorkflowStateId());
		binder.bind(11, file.getWorkflowDescription());
	}

	static void bindFolder(SQLiteStatement statement, FaxFolder folder) {
		StatementBinder binder = new StatementBinder(statement);
		binder.bind(1, folder.getId());
		binder.bind(2, folder.getTitle());
	}
}
