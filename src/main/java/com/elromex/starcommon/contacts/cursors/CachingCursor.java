package com.elromex.starcommon.contacts.cursors;

import android.database.Cursor;
import android.util.LruCache;

/**
 * Extension of IterableCursor which caches the readItem results in a LRU cache.
 * This speeds up some iteration. To take advantage of this, call get(int)
 * rather than readItem(int) to access the cached items.
 */
public abstract class CachingCursor<T> extends IterableCursor<T> {
    /**
     * Holds at most 20 items keyed by position; older entries are evicted in least-recently-used
     * order.
     */
    private LruCache<Integer, T> cache = new LruCache<Integer, T>(20);

    public CachingCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * A null read is never cached, because a null hit looks the same as a miss, so it is read
     * again on every call.
     */
    @Override
    public T get(int position) {
        T item = cache.get(position);
        if(null == item) {
            item = super.get(position);
            cache.put(position, item);
        }

        return item;
    }
}
