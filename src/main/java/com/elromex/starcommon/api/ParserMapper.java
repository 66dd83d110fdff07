package com.elromex.starcommon.api;

import com.elromex.starcommon.exceptions.GenericException;

/**
 * Turns raw body bytes into a single value using the given parser.
 */
final class ParserMapper<T> implements b.b.d.g<byte[], b.b.j<T>>
{
    private final ApiClient2.ResponseParser<T> parser;

    private ParserMapper(final ApiClient2.ResponseParser<T> parser)
    {
        this.parser = parser;
    }

    public static b.b.d.g create(final ApiClient2.ResponseParser parser)
    {
        return new ParserMapper(parser);
    }

    @Override
    public b.b.j<T> a(final byte[] body)
    {
        try
        {
            // A null result is turned into an error rather than emitted.
            T r = (T)this.parser.parse(body);
            return r == null
                    ? b.b.j.<T>a(new GenericException("DataParser must not returns 'null'."))
                    : b.b.j.a(r);
        }
        catch (Exception e)
        {
            // Any parser exception is wrapped, keeping the original as cause.
            return b.b.j.a(new GenericException("Failed to parse response.", e));
        }
    }
}
