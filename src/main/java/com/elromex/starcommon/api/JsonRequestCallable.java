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
    private final String endpoint;
    private final String token;
    private final ApiTypes.ProductType spec;
    private final ApiTypes.PushProvider callbackSpec;
    private final Map params;

    /**
     * All arguments are stored as given, with no null checks; params is kept by reference, not
     * copied.
     */
    private JsonRequestCallable(final String endpoint,final String token,final ApiTypes.ProductType spec,final ApiTypes.PushProvider callbackSpec,final Map params  )
    {
        this.endpoint = endpoint; this.token = token; this.spec = spec;
        this.callbackSpec = callbackSpec; this.params = params;
    }

    public static Callable create(final String endpoint,final String token,final ApiTypes.ProductType spec,final ApiTypes.PushProvider callbackSpec,final Map params)
    {
        return new JsonRequestCallable(endpoint,token,spec,callbackSpec,params);
    }

    @Override
    public Object call() throws JSONException
    {
        // Runs at call time, so later changes to the params map are seen; JSONException goes to
        // the caller.
        return ApiClient.buildDeviceBody(endpoint,token,spec,callbackSpec,params);
    }
}
