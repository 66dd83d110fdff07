package com.elromex.starcommon.api;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

/**
 * Defers building the favorites URL for the given value until call time.
 */
final class FavoritesUrlCallable implements Callable
{
    /**
     * The value is copied at creation. Each call builds a new URL, so a retried request can call
     * this again.
     */
    private final int value;

    private FavoritesUrlCallable(final int value)
    {
        this.value = value;
    }

    public static Callable create(final int value)
    {
        return new FavoritesUrlCallable(value);
    }

    @Override
    public Object call() throws MalformedURLException
    {
        // Can throw MalformedURLException, reported as a stream error.
        return ApiClient.buildFavoritesUrl(this.value);
    }
}
