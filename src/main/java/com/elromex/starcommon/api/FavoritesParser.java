/*
 * One shared instance suffices because parse keeps no state; any IOException from
 * ApiClient.parseFavorites passes through, and ParserMapper reports it as GenericException when
 * used there.
 */
package com.elromex.starcommon.api;

import java.io.IOException;

/**
 * Stateless shared parser that delegates to ApiClient.parseFavorites.
 */
final class FavoritesParser implements ApiClient2.ResponseParser
{
    private static final FavoritesParser INSTANCE = new FavoritesParser();

    private FavoritesParser()
    {
    }

    public static ApiClient2.ResponseParser getInstance()
    {
        return INSTANCE;
    }

    @Override
    public Object parse(final byte[] response) throws IOException
    {
        return ApiClient.parseFavorites(response);
    }
}
