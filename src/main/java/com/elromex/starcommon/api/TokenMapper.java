/*
 * Continues a chain from a received Token by handing it, together with the ApiClient and
 * credentials captured at creation, to ApiClient.onTokenReceived, whose SingleSource of UserInfo
 * becomes the next step.
 */
package com.elromex.starcommon.api;

import com.elromex.starcommon.models.Token;
import com.elromex.starcommon.models.UserInfo;

/**
 * Maps a Token result through ApiClient.onTokenReceived with the email and password given at
 * creation.
 */
final class TokenMapper implements io.reactivex.functions.Function<Token, io.reactivex.SingleSource<UserInfo>>
{
    private final ApiClient helper;
    private final String email;
    /**
     * Held as a plain String for the mapper's whole lifetime and passed on unchanged with each
     * token.
     */
    private final String password;

    private TokenMapper(final ApiClient helper, final String email, final String password)
    {
        this.helper = helper;
        this.email = email;
        this.password = password;
    }

    public static io.reactivex.functions.Function<Token, io.reactivex.SingleSource<UserInfo>> create(final ApiClient helper, final String email, final String password)
    {
        return new TokenMapper(helper, email, password);
    }

    @Override
    public io.reactivex.SingleSource<UserInfo> apply(final Token token)
    {
        return ApiClient.onTokenReceived(this.helper, this.email, this.password, token);
    }
}
