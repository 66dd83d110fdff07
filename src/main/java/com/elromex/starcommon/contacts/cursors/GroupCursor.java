package com.elromex.starcommon.contacts.cursors;

import android.database.Cursor;

import com.elromex.starcommon.models.Group;

/**
 * Iterable wrapper for converting the results of a Group query into a list of Group POJOs
 */
public class GroupCursor extends CachingCursor<Group> {
    int idIndex;
    int nameIndex;


    public GroupCursor(Cursor cursor) {
        super(cursor);
        this.idIndex = cursor.getColumnIndex("_id");
        this.nameIndex = cursor.getColumnIndex("name");
    }


    /**
     * Builds a Group from the id and name of the row at this position; a bad position throws.
     */
    protected Group readItem(int position) {
        Cursor inner = getWrappedCursor();

        if (!inner.moveToPosition(position))
            throw new IndexOutOfBoundsException(String.format("position = %s, size = %s", position, getCount()));

        return new Group(inner.getInt(idIndex), inner.getString(nameIndex));
    }
}
