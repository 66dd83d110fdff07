package com.elromex.starcommon.contacts.cursors;

import android.database.Cursor;

/**
 * Iterable wrapper for converting the results of a ID query (i.e. a single column)
 * into a list of Integers
 */
public class IntegerCursor extends CachingCursor<Integer> {
    int columnIndex;

    /**
     * The column is looked up by name, so the query must return a column with exactly this name.
     */
    public IntegerCursor(Cursor cursor, String column) {
        super(cursor);
        this.columnIndex = cursor.getColumnIndex(column);
    }


    /**
     * The int is boxed into an Integer, so this never returns null and every result can be cached.
     */
    protected Integer readItem(int position) {
        Cursor inner = getWrappedCursor();

        if (!inner.moveToPosition(position))
            throw new IndexOutOfBoundsException(String.format("position = %s, size = %s", position, getCount()));

        return inner.getInt(columnIndex);
    }
}
