package com.elromex.starfax.loader;

import android.util.SparseArray;

import com.elromex.starcommon.contacts.cursors.IterableCursor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Reads the items of another typed cursor ahead of use on a background thread and keeps them, so
 * that rows are mostly ready by the time they are bound. Every read of the source cursor is made
 * under one lock, since a cursor can't be moved from two threads at once.
 */
public class PrefetchCursor<T> extends IterableCursor<T> {
    private static final Logger log = LoggerFactory.getLogger(PrefetchCursor.class);

    /**
     * One thread is shared by all instances, so prefetch tasks run one at a time in submit order.
     * The thread is a daemon, so it never keeps the process alive.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PrefetchCursor");
        thread.setDaemon(true);
        return thread;
    });

    private final IterableCursor<T> source;
    private final Object lock = new Object();
    /**
     * Items read so far, by row position. A row whose item is null looks unread, so it is read
     * from the source again each time.
     */
    private final SparseArray<T> items = new SparseArray<>();

    private int prefetchSize = 10;
    /**
     * Rows below this position have been read ahead, or are being read by the pending task.
     */
    private int prefetchEnd;
    private Future<?> pending;

    public PrefetchCursor(IterableCursor<T> source) {
        super(source);
        this.source = source;
    }

    /**
     * Sets how many rows are read ahead of the row last read.
     */
    public void setPrefetchSize(int prefetchSize) {
        // Values below 1 become 1; for example, 0 gives 1.
        this.prefetchSize = Math.max(1, prefetchSize);
    }

    /**
     * Reads the first rows ahead, as many as the prefetch size, and waits until they are read.
     * Meant for the loader's background thread.
     */
    public void waitForPrefetch() {
        // Null when there is nothing to read or wait for: the cursor is closed, empty, or already
        // read ahead.
        Future<?> task = prefetchFrom(0);
        if (task == null) {
            return;
        }
        try {
            task.get();
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the method returns without waiting for the rows.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // Only logged; rows that were not read ahead are read on demand by readItem.
            log.error("Prefetch failed\n", e.getCause());
        }
    }

    @Override
    protected T readItem(int position) {
        T item;
        synchronized (lock) {
            item = items.get(position);
            if (item == null) {
                item = source.get(position);
                items.put(position, item);
            }
        }
        prefetchFrom(position + 1);
        return item;
    }

    @Override
    public void close() {
        // Taken under the lock, so a running task finishes its current row before the source
        // closes. The task then sees the cursor closed before its next row.
        synchronized (lock) {
            if (pending != null) {
                pending.cancel(false);
                pending = null;
            }
            super.close();
        }
    }

    /**
     * Starts reading rows from the given position on, unless they are read or being read already.
     * Returns the task, or null when nothing is to be read.
     */
    private Future<?> prefetchFrom(final int start) {
        synchronized (lock) {
            if (isClosed()) {
                return null;
            }
            if (pending != null && !pending.isDone()) {
                // While a task runs, no second one is queued. A caller whose start lies inside
                // that task's range gets the task back so it can wait on it.
                return start < prefetchEnd ? pending : null;
            }
            // The next rows are read once fewer than half the prefetch size are left ahead.
            if (start + prefetchSize / 2 < prefetchEnd) {
                return null;
            }
            // With size 10 and prefetchEnd 10, a read at 4 starts nothing, since 4 + 5 < 10. A
            // read at 5 reads rows 10 to 19, clipped to the count.
            final int from = Math.max(start, prefetchEnd);
            final int end = Math.min(getCount(), from + prefetchSize);
            if (from >= end) {
                return null;
            }
            // The range is claimed before the task runs, so overlapping calls don't read the same
            // rows twice.
            prefetchEnd = end;
            pending = executor.submit(() -> {
                for (int position = from; position < end; position++) {
                    // The lock is taken per row, so a readItem call on another thread waits for at
                    // most one row.
                    synchronized (lock) {
                        if (isClosed()) {
                            return;
                        }
                        if (items.get(position) == null) {
                            items.put(position, source.get(position));
                        }
                    }
                }
            });
            return pending;
        }
    }
}
