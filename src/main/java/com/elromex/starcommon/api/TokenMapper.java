package com.elromex.starcommon.api;

import com.elromex.starcommon.models.Token;

/**
 * Maps a Token result through ApiClient.onTokenReceived with the token and key given at creation.
 */
final class TokenMapper implements io.reactivex.functions.Function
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

    public static io.reactivex.functions.Function create(final ApiClient helper, final String token, final String key)
    {
        return new TokenMapper(helper, token, key);
    }

    @Override
    public Object apply(final Object in)
    {
        // Input must be a Token; any other type throws ClassCastException.
        return ApiClient.onTokenReceived(this.helper, this.token, this.key, (Token) in);
    }
}
