package com.elromex.starcommon.api;

import com.elromex.starcommon.models.PasswordState;

/**
 * Maps a PasswordState result through ApiClient.applyPasswordState with the flag given at
 * creation.
 */
final class PasswordStateMapper implements b.b.d.g
{
    private final boolean enabled;

    private PasswordStateMapper(final boolean enabled)
    {
        this.enabled = enabled;
    }

    public static b.b.d.g create(boolean enabled)
    {
        return new PasswordStateMapper(enabled);
    }

    @Override
    public Object a(final Object in)
    {
        // Input must be a PasswordState; any other type throws ClassCastException.
        return ApiClient.applyPasswordState(this.enabled, (PasswordState) in);
    }
}
