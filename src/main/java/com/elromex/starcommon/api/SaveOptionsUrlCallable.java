package com.elromex.starcommon.api;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

/**
 * Defers building the save-options URL for the given value until call time.
 */
final class SaveOptionsUrlCallable implements Callable
{
    /**
     * The int is copied when the callable is created, so the URL uses the value the request was
     * set up with.
     */
    private final int value;

    private SaveOptionsUrlCallable(final int value)
    {
        this.value = value;
    }

    public static Callable create(final int value)
    {
        return new SaveOptionsUrlCallable(value);
    }

    @Override
    public Object call() throws MalformedURLException
    {
        // Can throw MalformedURLException, which becomes a stream error.
        return ApiClient.buildSaveOptionsUrl(this.value);
    }
}
