package com.elromex.starcommon.api;

import com.elromex.starcommon.models.PasswordState;

/**
 * Maps a PasswordState result through ApiClient.checkPasswordState with the flag given at
 * creation.
 */
final class PasswordStateMapper implements io.reactivex.functions.Function
{
    private final boolean enabled;

    private PasswordStateMapper(final boolean enabled)
    {
        this.enabled = enabled;
    }

    public static io.reactivex.functions.Function create(boolean enabled)
    {
        return new PasswordStateMapper(enabled);
    }

    @Override
    public Object apply(final Object in)
    {
        // Input must be a PasswordState; any other type throws ClassCastException.
        return ApiClient.checkPasswordState(this.enabled, (PasswordState) in);
    }
}
