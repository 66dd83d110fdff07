package com.elromex.starfax.loader;

/**
 * What a loader delivers: the loaded data, or the error that stopped the load. When the load
 * fails, data is null and error holds the cause.
 */
public class LoaderResult<T> {
    /**
     * Both fields stay null after the no-argument constructor until the loader sets them.
     */
    public T data;
    public Throwable error;

    public LoaderResult() {
    }

    public LoaderResult(T data, Throwable error) {
        this.data = data;
        this.error = error;
    }
}
