/*
 * Holds a HashMap and defers ApiClient.buildOptionsBody on it until call(); the map is kept by
 * reference, so later changes are seen.
 */
package com.elromex.starcommon.api;

import java.util.HashMap;
import java.util.concurrent.Callable;

final class MapBodyCallable implements Callable
{
    private final HashMap map;

    private MapBodyCallable(final HashMap map)
    {
        this.map = map;
    }

    public static Callable create(final HashMap map)
    {
        return new MapBodyCallable(map);
    }

    @Override
    public Object call()
    {
        return ApiClient.buildOptionsBody(this.map);
    }
}
