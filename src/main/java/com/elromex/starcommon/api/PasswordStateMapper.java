/*
 * Lets a chain continue from a PasswordState by asking ApiClient.checkPasswordState for the next
 * CompletableSource, with the flag fixed for the mapper's lifetime.
 */
package com.elromex.starcommon.api;

import com.elromex.starcommon.models.PasswordState;

/**
 * Maps a PasswordState result through ApiClient.checkPasswordState with the flag given at
 * creation.
 */
final class PasswordStateMapper implements io.reactivex.functions.Function<PasswordState, io.reactivex.CompletableSource>
{
    /**
     * Passed first, unchanged, on every apply; a new mapper is needed to use the other value.
     */
    private final boolean allowNotNow;

    private PasswordStateMapper(final boolean allowNotNow)
    {
        this.allowNotNow = allowNotNow;
    }

    public static io.reactivex.functions.Function<PasswordState, io.reactivex.CompletableSource> create(boolean allowNotNow)
    {
        return new PasswordStateMapper(allowNotNow);
    }

    @Override
    public io.reactivex.CompletableSource apply(final PasswordState state)
    {
        return ApiClient.checkPasswordState(this.allowNotNow, state);
    }
}
