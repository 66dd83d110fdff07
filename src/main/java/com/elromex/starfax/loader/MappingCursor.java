package com.elromex.starfax.loader;

import com.elromex.starcommon.contacts.cursors.IterableCursor;

/**
 * A cursor whose rows are the rows of another typed cursor turned into another type. Counting,
 * moving, closing and change observers all go to the source cursor; only the items are mapped,
 * each time a row is read.
 */
public abstract class MappingCursor<S, T> extends IterableCursor<T> {
    private final IterableCursor<S> source;

    public MappingCursor(IterableCursor<S> source) {
        super(source);
        this.source = source;
    }

    protected abstract T map(S item);

    @Override
    protected T readItem(int position) {
        // map is called on every read, even of the same row, so it should be cheap. Its results
        // are not kept.
        return map(source.get(position));
    }
}
