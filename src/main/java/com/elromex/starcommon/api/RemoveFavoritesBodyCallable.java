/*
 * Each call() rebuilds the body from the list's current contents, since the list is kept by
 * reference rather than copied.
 */
package com.elromex.starcommon.api;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Defers ApiClient.buildRemoveFavoritesBody on the held list until call time.
 */
final class RemoveFavoritesBodyCallable implements Callable
{
    private final List list;

    private RemoveFavoritesBodyCallable(List list)
    {
        this.list = list;
    }

    public static Callable create(List list)
    {
        return new RemoveFavoritesBodyCallable(list);
    }

    @Override
    public Object call()
    {
        return ApiClient.buildRemoveFavoritesBody(this.list);
    }
}
