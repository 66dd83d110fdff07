package com.elromex.starcommon.api;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

/**
 * Defers building the settings URL for the given value until call time.
 */
final class SettingsUrlCallable implements Callable
{
    private final int value;

    private SettingsUrlCallable(final int value)
    {
        this.value = value;
    }

    public static Callable create(final int value)
    {
        return new SettingsUrlCallable(value);
    }

    @Override
    public Object call() throws MalformedURLException
    {
        // Can throw MalformedURLException, which becomes a stream error.
        return ApiClient.buildAddFavoritesUrl(this.value);
    }
}
