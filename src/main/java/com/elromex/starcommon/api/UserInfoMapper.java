package com.elromex.starcommon.api;

import com.elromex.starcommon.models.UserInfo;

/**
 * Maps a UserInfo result through ApiClient.onUserInfoReceived with the token given at creation.
 */
final class UserInfoMapper implements io.reactivex.functions.Function
{
    private final ApiClient helper;
    private final String token;

    private UserInfoMapper(final ApiClient helper, final String token)
    {
        this.helper = helper;
        this.token = token;
    }

    public static io.reactivex.functions.Function create(final ApiClient helper, final String token)
    {
        return new UserInfoMapper(helper, token);
    }

    @Override
    public Object apply(final Object in)
    {
        // Input must be a UserInfo; any other type throws ClassCastException.
        return ApiClient.onUserInfoReceived(this.helper, this.token, (UserInfo) in);
    }
}
