package com.elromex.starfax.loader;

import android.content.Context;
import android.os.CancellationSignal;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.os.OperationCanceledException;

import com.elromex.starcommon.contacts.cursors.IterableCursor;

/**
 * Loads a typed cursor in the background, in the manner of CursorLoader. Subclasses only run the
 * query; an error thrown by it is delivered in {@link LoaderResult#error} instead of crashing the
 * load. The delivered cursor is watched for content changes, which load it again, and it is
 * closed once it is replaced or the loader is reset.
 */
public abstract class CursorResultLoader<T> extends AsyncTaskLoader<LoaderResult<IterableCursor<T>>> {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    private LoaderResult<IterableCursor<T>> result;
    private CancellationSignal cancellationSignal;

    public CursorResultLoader(Context context) {
        super(context);
    }

    /**
     * Runs on a background thread. The signal is cancelled when the load is cancelled, so it can be
     * passed on to the database query.
     */
    protected abstract IterableCursor<T> query(CancellationSignal cancellationSignal);

    @Override
    public LoaderResult<IterableCursor<T>> loadInBackground() {
        // Checking the cancel flag and creating the signal under the same lock as
        // cancelLoadInBackground means a cancel either stops the load here or reaches the signal.
        // It cannot fall between the two.
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            cancellationSignal = new CancellationSignal();
        }

        LoaderResult<IterableCursor<T>> loaded = new LoaderResult<>();
        try {
            // The query runs outside the lock, so a cancel can reach the signal while the query
            // runs.
            IterableCursor<T> cursor = query(cancellationSignal);
            if (cursor != null) {
                try {
                    // Fills the cursor window here, off the main thread.
                    cursor.getCount();
                    cursor.registerContentObserver(observer);
                } catch (RuntimeException e) {
                    // Closed before rethrowing, since this cursor is never handed on and would
                    // otherwise stay open.
                    cursor.close();
                    throw e;
                }
            }
            loaded.data = cursor;
        } catch (RuntimeException e) {
            // An error that follows a cancel is reported as a cancel, so no error result is
            // delivered for it.
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            // Only runtime exceptions become an error result; errors propagate.
            loaded.error = e;
        } finally {
            synchronized (this) {
                // Cleared so that a cancel arriving after the query has finished finds no signal.
                cancellationSignal = null;
            }
        }
        return loaded;
    }

    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();

        synchronized (this) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }

    @Override
    public void deliverResult(LoaderResult<IterableCursor<T>> loaded) {
        if (isReset()) {
            // A load that finished after the reset is not wanted any more.
            close(loaded);
            return;
        }

        LoaderResult<IterableCursor<T>> previous = result;
        result = loaded;

        if (isStarted()) {
            super.deliverResult(loaded);
        }

        // onStartLoading delivers the same result again, and that cursor must stay open. The old
        // cursor is closed only after the new one has been delivered.
        if (previous != null && previous != loaded && (loaded == null || previous.data != loaded.data)) {
            close(previous);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        // Reloads when the content changed while stopped, or when nothing has been loaded yet. Any
        // cached result is still shown first.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(LoaderResult<IterableCursor<T>> loaded) {
        // A cancelled load's result is never delivered, so its cursor would stay open otherwise.
        close(loaded);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // The running load is cancelled before the held cursor is closed. Clearing result makes
        // the next start load again.
        onStopLoading();

        close(result);
        result = null;
    }

    private void close(LoaderResult<IterableCursor<T>> loaded) {
        // Null results and already closed cursors are skipped, so closing the same result twice
        // does no harm.
        if (loaded != null && loaded.data != null && !loaded.data.isClosed()) {
            loaded.data.close();
        }
    }
}
