package com.elromex.starcommon.api;

import java.io.IOException;

/**
 * Stateless shared parser that delegates to ApiClient.parseUserInfo.
 */
final class RawResponseParser implements ApiClient2.ResponseParser
{
    private static final RawResponseParser INSTANCE = new RawResponseParser();

    private RawResponseParser()
    {
    }

    public static ApiClient2.ResponseParser getInstance()
    {
        return INSTANCE;
    }

    @Override
    public Object parse(final byte[] response) throws IOException
    {
        // The result must not be null or ParserMapper reports an error.
        return ApiClient.parseUserInfo(response);
    }
}
