/*
 * Turns raw body bytes into a Single of the parsed value for flatMap, converting both a null
 * result and a thrown exception into a GenericException error.
 */
package com.elromex.starcommon.api;

import com.elromex.starcommon.exceptions.GenericException;

final class ParserMapper<T> implements io.reactivex.functions.Function<byte[], io.reactivex.Single<T>>
{
    private final ApiClient2.ResponseParser<T> parser;

    private ParserMapper(final ApiClient2.ResponseParser<T> parser)
    {
        this.parser = parser;
    }

    public static io.reactivex.functions.Function create(final ApiClient2.ResponseParser parser)
    {
        return new ParserMapper(parser);
    }

    @Override
    public io.reactivex.Single<T> apply(final byte[] body)
    {
        try
        {
            T r = this.parser.parse(body);
            // Null is rejected because an RxJava Single cannot emit null.
            return r == null
                    ? io.reactivex.Single.<T>error(new GenericException("DataParser must not returns 'null'."))
                    : io.reactivex.Single.just(r);
        }
        catch (Exception e)
        {
            // Only Exception is caught; an Error from the parser propagates out of apply.
            return io.reactivex.Single.error(new GenericException("Failed to parse response.", e));
        }
    }
}
