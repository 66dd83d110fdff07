package com.elromex.starcommon.api;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

/**
 * Defers building the locations URL for the given value until call time.
 */
final class LocationsUrlCallable implements Callable
{
    /**
     * The value is copied at creation. Each call builds a new URL, so a retried request can call
     * this again.
     */
    private final int value;

    private LocationsUrlCallable(final int value)
    {
        this.value = value;
    }

    public static Callable create(final int value)
    {
        return new LocationsUrlCallable(value);
    }

    @Override
    public Object call() throws MalformedURLException
    {
        // Can throw MalformedURLException, reported as a stream error.
        return ApiClient.buildLocationsUrl(this.value);
    }
}
