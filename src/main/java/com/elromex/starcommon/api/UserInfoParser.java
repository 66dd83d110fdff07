/*
 * Keeps no state, so one instance serves every request; parse hands the raw body to
 * ApiClient.parseUserInfo and lets its IOException reach the caller.
 */
package com.elromex.starcommon.api;

import java.io.IOException;

/**
 * Stateless shared parser that delegates to ApiClient.parseUserInfo.
 */
final class UserInfoParser implements ApiClient2.ResponseParser
{
    private static final UserInfoParser INSTANCE = new UserInfoParser();

    private UserInfoParser()
    {
    }

    public static ApiClient2.ResponseParser getInstance()
    {
        return INSTANCE;
    }

    @Override
    public Object parse(final byte[] response) throws IOException
    {
        return ApiClient.parseUserInfo(response);
    }
}
