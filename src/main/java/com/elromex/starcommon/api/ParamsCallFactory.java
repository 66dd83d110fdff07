/*
 * Builds a GET call whose params entries become request headers: each create() evaluates the URL
 * callable, adds the auth header, appends every map entry, runs onRequest and returns an
 * unexecuted call from the client's httpClient.
 */
package com.elromex.starcommon.api;

import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.Request;

final class ParamsCallFactory implements ApiClient2.CallFactory
{
    private final ApiClient2 client;
    private final Callable<URL> urlSource;
    private final Map<String, String> params;

    private ParamsCallFactory(final ApiClient2 client, final Callable<URL> urlSource, final Map<String, String> params)
    {
        this.client = client;
        this.urlSource = urlSource;
        this.params = params;
    }

    public static ApiClient2.CallFactory create(final ApiClient2 client, final Callable<URL> urlSource, final Map<String, String> params)
    {
        return new ParamsCallFactory(client, urlSource, params);
    }

    @Override
    public okhttp3.Call create() throws Exception
    {
        final URL url = this.urlSource.call();
        final Request.Builder builder = new Request.Builder()
                .url(url)
                .get();
        this.client.addAuthHeader(builder);

        // A null map means the request carries only the auth header.
        if (this.params != null) {
            Set s = this.params.entrySet();
            Iterator<Map.Entry<String,String>> it = s.iterator();

            while(it.hasNext())
            {
                Map.Entry<String,String> entry = it.next();
                // addHeader appends rather than replaces, so an entry named Authorization yields a
                // second header next to the token; header order follows the map's iteration order.
                builder.addHeader(entry.getKey(),entry.getValue());
            }
        }
        final Request request = builder.build();

        this.client.onRequest(request);

        return this.client.httpClient.newCall(request);
    }
}
