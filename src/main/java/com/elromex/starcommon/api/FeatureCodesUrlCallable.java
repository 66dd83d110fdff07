package com.elromex.starcommon.api;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

/**
 * Defers building the feature codes URL for the given value until call time.
 */
final class FeatureCodesUrlCallable implements Callable
{
    /**
     * The int is copied when the callable is created, so the URL uses the value the request was
     * set up with.
     */
    private final int value;

    private FeatureCodesUrlCallable(final int value)
    {
        this.value = value;
    }

    public static Callable create(final int value)
    {
        return new FeatureCodesUrlCallable(value);
    }

    @Override
    public Object call() throws MalformedURLException
    {
        // Can throw MalformedURLException, which becomes a stream error.
        return ApiClient.buildFeatureCodesUrl(this.value);
    }
}
