package com.elromex.starcommon.contacts.cursors;

import android.database.Cursor;

import com.elromex.starcommon.models.Favorite;

/**
 * Iterable wrapper for converting the results of a Favorite query into a list of Favorite POJOs
 */
public class FavoriteCursor extends CachingCursor<Favorite> {
    /**
     * Only the number column is read for each favorite.
     */
    int numberIndex;

    public FavoriteCursor(Cursor cursor) {
        super(cursor);
        this.numberIndex = cursor.getColumnIndex("number");
    }

    /**
     * Moves the wrapped cursor to the row; a position outside it throws IndexOutOfBoundsException.
     */
    protected Favorite readItem(int position) {
        Cursor inner = getWrappedCursor();

        if (!inner.moveToPosition(position))
            throw new IndexOutOfBoundsException(String.format("position = %s, size = %s", position, getCount()));

        return new Favorite(inner.getString(numberIndex));
    }
}
