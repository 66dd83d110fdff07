/*
 * Holds a list and defers ApiClient.buildAddFavoritesBody on it until call() runs.
 */
package com.elromex.starcommon.api;

import java.util.List;
import java.util.concurrent.Callable;

final class AddFavoritesBodyCallable implements Callable
{
    /**
     * Kept by reference, not copied, so changes made to the list before call() are seen.
     */
    private final List list;

    private AddFavoritesBodyCallable(final List list)
    {
        this.list = list;
    }

    public static Callable create(final List list)
    {
        return new AddFavoritesBodyCallable(list);
    }

    @Override
    public Object call()
    {
        return ApiClient.buildAddFavoritesBody(this.list);
    }
}
