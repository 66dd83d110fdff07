package com.elromex.starcommon.api;

import com.elromex.starcommon.models.UserInfo;

/**
 * Maps a UserInfo result through ApiClient.applyUserInfo with the token given at creation.
 */
final class UserInfoMapper implements b.b.d.g
{
    private final ApiClient helper;
    private final String token;

    private UserInfoMapper(final ApiClient helper, final String token)
    {
        this.helper = helper;
        this.token = token;
    }

    public static b.b.d.g create(final ApiClient helper, final String token)
    {
        return new UserInfoMapper(helper, token);
    }

    @Override
    public Object a(final Object in)
    {
        // Input must be a UserInfo; any other type throws ClassCastException.
        return ApiClient.applyUserInfo(this.helper, this.token, (UserInfo) in);
    }
}
