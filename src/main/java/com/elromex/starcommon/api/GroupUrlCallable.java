/*
 * Holds an int and defers ApiClient.buildGroupsUrl on it until call(), which may throw
 * MalformedURLException; a new instance is needed for each value.
 */
package com.elromex.starcommon.api;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

final class GroupUrlCallable implements Callable
{
    private final int value;

    private GroupUrlCallable(final int value)
    {
        this.value = value;
    }

    public static Callable create(final int value)
    {
        return new GroupUrlCallable(value);
    }

    @Override
    public Object call() throws MalformedURLException
    {
        return ApiClient.buildGroupsUrl(this.value);
    }
}
