/*
 * Holds a String and defers ApiClient.buildUserUrl on it until call(), which may throw
 * MalformedURLException; unlike the int-keyed URL callables it takes text.
 */
package com.elromex.starcommon.api;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

final class UrlFromStringCallable implements Callable
{
    private final String value;

    private UrlFromStringCallable(final String value)
    {
        this.value = value;
    }

    public static Callable create(final String value)
    {
        return new UrlFromStringCallable(value);
    }

    @Override
    public Object call() throws MalformedURLException
    {
        return ApiClient.buildUserUrl(this.value);
    }
}
