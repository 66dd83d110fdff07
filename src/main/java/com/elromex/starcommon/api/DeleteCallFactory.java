/*
 * Builds a DELETE call with no body: each create() evaluates the URL callable, adds the client's
 * auth header, runs the onRequest hook and returns an unexecuted call from the client's
 * httpClient.
 */
package com.elromex.starcommon.api;

import java.net.URL;
import java.util.concurrent.Callable;

import okhttp3.Request;

final class DeleteCallFactory implements ApiClient2.CallFactory
{
    private final ApiClient2 client;
    private final Callable<URL> urlSource;

    private DeleteCallFactory(final ApiClient2 client, final Callable<URL> urlSource)
    {
        this.client = client;
        this.urlSource = urlSource;
    }

    public static ApiClient2.CallFactory create(final ApiClient2 client, final Callable<URL> urlSource)
    {
        return new DeleteCallFactory(client, urlSource);
    }

    @Override
    public okhttp3.Call create() throws Exception
    {
        // A failure here propagates out of create() and becomes the Single's error in
        // CallSubscriber.
        final URL url = this.urlSource.call();

        final Request.Builder builder = new Request.Builder()
                .url(url)
                .delete();

        this.client.addAuthHeader(builder);

        final Request request = builder.build();

        this.client.onRequest(request);

        return this.client.httpClient.newCall(request);
    }
}
