package com.elromex.starcommon.api;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

/**
 * Defers building the item URL for the given value until call time.
 */
final class ItemUrlCallable implements Callable
{
    private final int value;

    private ItemUrlCallable(final int value)
    {
        this.value = value;
    }

    public static Callable create(final int value)
    {
        return new ItemUrlCallable(value);
    }

    @Override
    public Object call() throws MalformedURLException
    {
        // Can throw MalformedURLException, reported as a stream error.
        return ApiClient.buildOptionsUrl(this.value);
    }
}
