/*
 * Captures the five device-body inputs in one holder whose fields never change; call() may throw
 * JSONException, which surfaces from whoever invokes it rather than at create().
 */
package com.elromex.starcommon.api;

import java.util.Map;
import java.util.concurrent.Callable;

import com.elromex.starcommon.api2.ApiTypes;

import org.json.JSONException;

/**
 * Holds everything ApiClient.buildDeviceBody needs and runs it only when called.
 */
final class JsonRequestCallable implements Callable
{
    private final String regId;
    private final String deviceId;
    private final ApiTypes.ProductType product;
    private final ApiTypes.PushProvider provider;
    /**
     * Stored by reference with no copy, so entries changed before call() are included in the body.
     */
    private final Map params;

    private JsonRequestCallable(final String regId,final String deviceId,final ApiTypes.ProductType product,final ApiTypes.PushProvider provider,final Map params  )
    {
        this.regId = regId; this.deviceId = deviceId; this.product = product;
        this.provider = provider; this.params = params;
    }

    public static Callable create(final String regId,final String deviceId,final ApiTypes.ProductType product,final ApiTypes.PushProvider provider,final Map params)
    {
        return new JsonRequestCallable(regId,deviceId,product,provider,params);
    }

    @Override
    public Object call() throws JSONException
    {
        // Arguments are passed in the same order they were given to create().
        return ApiClient.buildDeviceBody(regId,deviceId,product,provider,params);
    }
}
