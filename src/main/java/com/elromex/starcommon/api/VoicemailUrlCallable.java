package com.elromex.starcommon.api;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

/**
 * Defers building the voicemail URL for the given value until call time.
 */
final class VoicemailUrlCallable implements Callable
{
    private final int value;

    private VoicemailUrlCallable(final int value)
    {
        this.value = value;
    }

    public static Callable create(final int value)
    {
        return new VoicemailUrlCallable(value);
    }

    @Override
    public Object call() throws MalformedURLException
    {
        // Can throw MalformedURLException, which becomes a stream error.
        return ApiClient.buildRemoveFavoritesUrl(this.value);
    }
}
