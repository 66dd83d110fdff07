package com.elromex.starfax.api;

import java.util.concurrent.Callable;

// Supplies no request body.
final class EmptyBodyTask implements Callable {
    private static final Callable INSTANCE = new EmptyBodyTask();

    private EmptyBodyTask() {
        super();
    }

    /**
     * The task is stateless, so one shared instance is reused.
     */
    public static Callable getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call() {
        // An empty body, since OkHttp refuses a PUT without one.
        return okhttp3.RequestBody.create(null, new byte[0]);
    }
}
