/*
 * Reads rows of a letter and count query as pairs of the letter text and its integer count. Both
 * column indexes are looked up once in the constructor, and readItem moves to the requested row;
 * an out-of-range position throws IndexOutOfBoundsException.
 */
package com.elromex.starcommon.contacts.cursors;

import android.database.Cursor;
import android.util.Pair;

public class LetterCountCursor extends CachingCursor<Pair<String, Integer>> {
    int letterIndex;
    int countIndex;

    public LetterCountCursor(Cursor cursor) {
        super(cursor);
        this.letterIndex = cursor.getColumnIndex("letter");
        this.countIndex = cursor.getColumnIndex("count");
    }


    protected Pair<String, Integer> readItem(int position) {
        Cursor inner = getWrappedCursor();

        if (!inner.moveToPosition(position))
            throw new IndexOutOfBoundsException(String.format("position = %s, size = %s", position, getCount()));

        return new Pair<String, Integer>(inner.getString(letterIndex), inner.getInt(countIndex));
    }
}
