package com.elromex.starcommon.api;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

/**
 * Defers building the device URL for the given value until call time.
 */
final class DeviceUrlCallable implements Callable
{
    private final int value;

    private DeviceUrlCallable(final int value)
    {
        this.value = value;
    }

    public static Callable create(final int value)
    {
        return new DeviceUrlCallable(value);
    }

    @Override
    public Object call() throws MalformedURLException
    {
        // Can throw MalformedURLException, reported as a stream error.
        return ApiClient.buildLocationsUrl(this.value);
    }
}
