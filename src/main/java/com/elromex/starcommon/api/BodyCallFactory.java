/*
 * Builds a POST call for ApiClient2: each create() evaluates the URL callable, then the body
 * callable, adds the client's auth header, passes the built request to onRequest and returns an
 * unexecuted call from the client's httpClient.
 */
package com.elromex.starcommon.api;

import java.net.URL;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.RequestBody;

final class BodyCallFactory implements ApiClient2.CallFactory
{
    private final ApiClient2 client;
    private final Callable<URL> urlSource;
    private final Callable<RequestBody> bodySource;

    private BodyCallFactory(final ApiClient2 client, final Callable<URL> urlSource, final Callable<RequestBody> bodySource)
    {
        this.client = client;
        this.urlSource = urlSource;
        this.bodySource = bodySource;
    }

    public static ApiClient2.CallFactory create(final ApiClient2 client, final Callable<URL> urlSource, final Callable<RequestBody> bodySource)
    {
        return new BodyCallFactory(client, urlSource, bodySource);
    }

    @Override
    public okhttp3.Call create() throws Exception
    {
        // Exceptions from either callable propagate out of create(), and CallSubscriber turns them
        // into the Single's error before any request is sent.
        final URL url = this.urlSource.call();
        final RequestBody body = this.bodySource.call();

        final Request.Builder builder = new Request.Builder()
                .url(url)
                .post(body);

        this.client.addAuthHeader(builder);

        final Request request = builder.build();

        this.client.onRequest(request);

        return this.client.httpClient.newCall(request);
    }
}
