/*
 * Because it holds nothing, one instance is reused for every request; call() still builds the URL
 * anew each time and may throw MalformedURLException.
 */
package com.elromex.starcommon.api;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

/**
 * Stateless shared callable that returns ApiClient.buildDeviceUrl at call time.
 */
final class DeviceUrlCallable implements Callable
{
    private static final DeviceUrlCallable INSTANCE = new DeviceUrlCallable();

    private DeviceUrlCallable()
    {
    }

    public static Callable getInstance()
    {
        return INSTANCE;
    }

    @Override
    public Object call() throws MalformedURLException
    {
        return ApiClient.buildDeviceUrl();
    }
}
