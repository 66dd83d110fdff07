package com.elromex.starcommon.contacts.cursors;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Abstract Iterable wrapper for a Cursor, which allows results of the Cursor
 * to be consumed in a type-safe way using iteration, rather than using the standard
 * Cursor API of moveTo(index) and getColumn(String).
 * The results of this Cursor can be used in for-each loopes
 * For example:
 *
 * <code>
 *     List<Entity> toList(IterableCursor<Entity> cursor) {
 *         List<Entity> entities = new ArrayList<>(cursor.getCount());
 *         for(Entity e : cursor) {
 *             entities.add(e);
 *         }
 *
 *         return entities;
 *     }
 * </code>
 *
 * Subclasses should implement the readItem(int) method to read the Cursor at a position
 * and convert it into a model POJO.
 */
public abstract class IterableCursor<T> extends CursorWrapper implements Iterable<T> {

    /**
     * Wraps the cursor without moving it; rows are reached only through get or the iterator.
     */
    public IterableCursor(Cursor cursor) {
        super(cursor);
    }

    protected abstract T readItem(int position);

    public T get(int position) {
        return readItem(position);
    }

    /**
     * Each call returns a fresh iterator starting at 0, so the cursor can be walked several times.
     */
    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private int position = 0;
            // The count is taken once when the iterator is made; rows added or removed later are
            // not seen by it.
            private int count = getCount();

            @Override
            public boolean hasNext() {
                return position < count;
            }

            @Override
            public T next() {
                if(!hasNext())
                    throw new NoSuchElementException("No more elements in CursorWrapper");

                // Goes through get rather than readItem, so subclasses with a cache are used
                // during iteration.
                return get(position++);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation remove not supported, CursorWrapper is read-only");
            }
        };
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }
}
