package com.elromex.starcommon.api;

import com.elromex.starcommon.models.Token;

/**
 * Maps a Token result through ApiClient.storeSession with the token and key given at creation.
 */
final class TokenMapper implements b.b.d.g
{
    private final ApiClient helper;
    private final String token;
    private final String key;

    private TokenMapper(final ApiClient helper, final String token, final String key)
    {
        this.helper = helper;
        this.token = token;
        this.key = key;
    }

    public static b.b.d.g create(final ApiClient helper, final String token, final String key)
    {
        return new TokenMapper(helper, token, key);
    }

    @Override
    public Object a(final Object in)
    {
        // Input must be a Token; any other type throws ClassCastException.
        return ApiClient.storeSession(this.helper, this.token, this.key, (Token) in);
    }
}
