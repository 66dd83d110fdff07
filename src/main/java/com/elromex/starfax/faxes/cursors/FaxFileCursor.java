/*
 * Turns rows of an Android cursor into FaxFile objects for IterableCursor. The constructor looks
 * up every column index by name once, and getFaxFile reuses those indices for each row: it moves
 * the wrapped cursor to the requested position and copies eleven columns into a new FaxFile.
 * readItem is the base class's hook into that method.
 */
package com.elromex.starfax.faxes.cursors;

import android.database.Cursor;

import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starfax.models.FaxFile;

public class FaxFileCursor extends IterableCursor<FaxFile> {
    int idIndex;
    int folderIdIndex;
    int fileNameIndex;
    int pageCountIndex;
    int timeIndex;
    int fromDidIndex;
    int fromUsersIdIndex;
    int toDidIndex;
    int toUsersIdIndex;
    int workflowStateIdIndex;
    int workflowDescriptionIndex;

    @Override
    protected FaxFile readItem(int position) {
        return getFaxFile(position);
    }

    public FaxFileCursor(Cursor cursor) {
        super(cursor);
        // getColumnIndex returns -1 for a column absent from the query, and that -1 is then what
        // the reads in getFaxFile receive.
        idIndex = cursor.getColumnIndex("_id");
        folderIdIndex = cursor.getColumnIndex("folderId");
        fileNameIndex = cursor.getColumnIndex("fileName");
        pageCountIndex = cursor.getColumnIndex("pageCount");
        timeIndex = cursor.getColumnIndex("time");
        fromDidIndex = cursor.getColumnIndex("fromDid");
        fromUsersIdIndex = cursor.getColumnIndex("fromUsersId");
        toDidIndex = cursor.getColumnIndex("toDid");
        toUsersIdIndex = cursor.getColumnIndex("toUsersId");
        workflowStateIdIndex = cursor.getColumnIndex("workflowStateId");
        workflowDescriptionIndex = cursor.getColumnIndex("workflowDescription");
    }

    protected FaxFile getFaxFile(final int position) {
        Cursor cursor = getWrappedCursor();
        // This moves the shared wrapped cursor; a position out of range, e.g. 5 on a three-row
        // cursor, returns false and reaches the exception with "position = 5, size = 3".
        if (cursor.moveToPosition(position)) {
            FaxFile file = new FaxFile();
            file.setId(cursor.getInt(idIndex));
            file.setFolderId(cursor.getInt(folderIdIndex));
            file.setFileName(cursor.getString(fileNameIndex));
            file.setPageCount(cursor.getInt(pageCountIndex));
            file.setTime(cursor.getLong(timeIndex));
            file.setFromDid(cursor.getString(fromDidIndex));
            file.setFromUsersID(cursor.getInt(fromUsersIdIndex));
            file.setToDid(cursor.getString(toDidIndex));
            file.setToUsersID(cursor.getInt(toUsersIdIndex));
            file.setWorkflowStateId(cursor.getInt(workflowStateIdIndex));
            file.setWorkflowDescription(cursor.getString(workflowDescriptionIndex));
            return file;
        }
        throw new IndexOutOfBoundsException(String.format("position = %s, size = %s",position, getCount()));
    }
}
