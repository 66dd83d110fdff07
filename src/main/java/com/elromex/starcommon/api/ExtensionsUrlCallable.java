package com.elromex.starcommon.api;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

/**
 * Defers building the extensions URL for the given value until call time.
 */
final class ExtensionsUrlCallable implements Callable
{
    /**
     * The value is copied at creation. Each call builds a new URL, so a retried request can call
     * this again.
     */
    private final int value;

    private ExtensionsUrlCallable(final int value)
    {
        this.value = value;
    }

    public static Callable create(final int value)
    {
        return new ExtensionsUrlCallable(value);
    }

    @Override
    public Object call() throws MalformedURLException
    {
        // Can throw MalformedURLException, reported as a stream error.
        return ApiClient.buildExtensionsUrl(this.value);
    }
}
