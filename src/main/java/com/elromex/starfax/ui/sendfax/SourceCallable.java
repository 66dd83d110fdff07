package com.elromex.starfax.ui.sendfax;

import java.util.concurrent.Callable;

/**
 * Adapts KeyedTaskQueue.drainQueue to a Callable so it can be submitted as a task.
 */
final class SourceCallable implements Callable<Void> {

    private final KeyedTaskQueue<?, ?> source;

    private SourceCallable(KeyedTaskQueue<?, ?> source) {
        this.source = source;
    }

    public static Callable<Void> create(KeyedTaskQueue<?, ?> source) {
        return new SourceCallable(source);
    }

    @Override
    public Void call() {
        return KeyedTaskQueue.drainQueue(source);
    }
}
