package com.elromex.starcommon.api;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

/**
 * Defers building the profile URL for the given value until call time.
 */
final class ProfileUrlCallable implements Callable
{
    private final int value;

    private ProfileUrlCallable(final int value)
    {
        this.value = value;
    }

    public static Callable create(final int value)
    {
        return new ProfileUrlCallable(value);
    }

    @Override
    public Object call() throws MalformedURLException
    {
        // Can throw MalformedURLException, which becomes a stream error.
        return ApiClient.buildSaveOptionsUrl(this.value);
    }
}
