package com.elromex.starfax.ui.sendfax;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * Executes a queue of keyed tasks. Tasks are added using {@link #enqueue} and
 * {@link #push}. Cancellation through {@link #remove} is best-effort: if the running task is
 * cancelled, {@link #onComplete} is not called for it.
 * <p>
 * Tasks are run sequentially and are not required to inherit from {@link AsyncTask}.
 *
 * @param <K> the key type defining whether a task is unique.
 * @param <T> the task type
 */
public abstract class KeyedTaskQueue<K, T extends Provider<K>> {
    private final Executor executor;
    private final ArrayDeque<QueueEntry<K, T>> queue;

    /**
     * Volatile because the drain thread writes it and remove reads it.
     */
    private volatile QueueEntry<K, T> currentEntry;
    private FutureTask<Void> currentTask;
    private boolean cancelCurrent;

    /**
     * Constructs an instance using the
     * {@link AsyncTask#THREAD_POOL_EXECUTOR THREAD_POOL_EXECUTOR} of {@link AsyncTask}.
     */
    public KeyedTaskQueue() {
        this(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Constructs an instance.
     *
     * @param executor the executor to run tasks.
     */
    public KeyedTaskQueue(Executor executor) {
        this.executor = executor;
        queue = new ArrayDeque<>();
        cancelCurrent = false;
    }

    /**
     * Runs queued tasks one after another until the queue is empty.
     */
    static <K, T extends Provider<K>> Void drainQueue(KeyedTaskQueue<K, T> taskQueue) {
        // Each entry is polled and marked as current under the lock, so a concurrent remove either
        // drops it from the queue or flags it as cancelled.
        while (true) {
            QueueEntry<K, T> entry;
            synchronized (taskQueue) {
                // A drain cancelled by clear stops here, so it never runs beside the next drain.
                entry = Thread.currentThread().isInterrupted() ? null : taskQueue.queue.poll();
                taskQueue.currentEntry = entry;
                // The cancel flag is reset for every entry so that a cancel aimed at an earlier
                // task cannot suppress this one.
                taskQueue.cancelCurrent = false;
            }

            if (entry == null) {
                break;
            }

            try {
                taskQueue.onStart(entry.value);

                boolean cancelled;
                // The flag is read after onStart returns, so a remove during onStart suppresses
                // only onComplete; the work itself has already run.
                synchronized (taskQueue) {
                    cancelled = taskQueue.cancelCurrent;
                }

                if (!cancelled) {
                    taskQueue.onComplete(entry.key, entry.value);
                }
            } catch (Exception e) {
                taskQueue.onFailure(entry.key, entry.value, e);
            }
        }

        // Called once per drain run, including a run that finds the queue already empty.
        taskQueue.onQueueDrained();

        return null;
    }

    /**
     * Clears all pending and running tasks.
     */
    synchronized public void clear() {
        cancelRunning();
        queue.clear();
    }

    /**
     * Wait for all tasks to complete.
     */
    public void awaitCompletion() {
        try {
            // Waits only for the drain task in progress; entries enqueued afterwards may start a
            // new task that is not awaited.
            if (currentTask != null) {
                currentTask.get();
            }
        } catch (InterruptedException | ExecutionException | CancellationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first queued task with the given key and cancels the running task if it
     * has that key.
     *
     * @param key the key of tasks to remove.
     */
    synchronized public void remove(K key) {
        // Matches by key only, because QueueEntry equality ignores the value, and only the first
        // match is removed.
        queue.remove(new QueueEntry<K, T>(key, null));
        if (currentEntry != null && key.equals(currentEntry.key)) {
            cancelCurrent = true;
        }
    }

    /**
     * Adds a task to the front of the queue.
     *
     * @param task the task to push
     */
    synchronized public void push(T task) {
        QueueEntry<K, T> entry = new QueueEntry<>(task.get(), task);
        // Inserted at the head, so this entry runs before all waiting entries but after the one
        // already running.
        queue.push(entry);

        // A new drain task starts only when none is running, so tasks never run concurrently
        // within one queue.
        if (currentTask == null || currentTask.isDone() || currentTask.isCancelled()) {
            currentTask = createTask();
            executor.execute(currentTask);
        }
    }

    /**
     * Appends a task to the back of the queue.
     *
     * @param task the task to enqueue
     */
    synchronized public void enqueue(T task) {
        QueueEntry<K, T> entry = new QueueEntry<>(task.get(), task);
        queue.add(entry);

        if (currentTask == null || currentTask.isDone() || currentTask.isCancelled()) {
            currentTask = createTask();
            executor.execute(currentTask);
        }
    }

    synchronized public boolean isIdle() {
        return queue.size() == 0 && (currentTask == null || currentTask.isDone());
    }

    synchronized public boolean isEmpty() {
        return queue.isEmpty();
    }

    private FutureTask<Void> createTask() {
        return new FutureTask<>(SourceCallable.create(this));
    }

    private void cancelRunning() {
        if (currentTask != null) {
            currentTask.cancel(true);
        }
    }

    /**
     * Called after the last task in the queue is completed or fails.
     */
    abstract protected void onQueueDrained();

    /**
     * Called to start the task.
     *
     * @param task the task being started
     */
    abstract protected void onStart(final T task);

    /**
     * Called after the task is completed.
     *
     * @param key  the ID of the completed task
     * @param task the completed task
     */
    abstract protected void onComplete(final K key, final T task);


    /**
     * Called if {@link #onStart} or {@link #onComplete} throws.
     *
     * @param task the failed task
     */
    abstract protected void onFailure(final K key, final T task, final Exception e);

    /**
     * Equality uses only the key, which lets remove build a probe entry with a null value.
     */
    private static class QueueEntry<Key, Value> {
        final Key key;
        final Value value;

        public QueueEntry(Key key, Value value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            QueueEntry that = (QueueEntry) o;

            return this.key != null ? this.key.equals(that.key) : that.key == null;
        }
    }
}
