/*
 * Runs one HTTP call per subscription and emits the full response body as bytes: it builds the
 * call from the factory, registers cancellation, executes it synchronously on the subscribing
 * thread, checks the response and reads the body.
 */
package com.elromex.starcommon.api;

import com.elromex.starcommon.http.HttpErrorHandler;

import okhttp3.Response;
import okhttp3.ResponseBody;

final class CallSubscriber implements io.reactivex.SingleOnSubscribe<byte[]>
{
    private final ApiClient2.CallFactory callFactory;

    private CallSubscriber(final ApiClient2.CallFactory callFactory)
    {
        this.callFactory = callFactory;
    }

    public static io.reactivex.SingleOnSubscribe create(final ApiClient2.CallFactory callFactory)
    {
        return new CallSubscriber(callFactory);
    }

    @Override
    public void subscribe(final io.reactivex.SingleEmitter<byte[]> emitter)
    {
        final okhttp3.Call call;
        try
        {
            // A failing factory ends the subscription here with an error; no cancellable is set
            // since no call exists.
            call = this.callFactory.create();
        }
        catch (Throwable t)
        {
            ApiClient2.signalError(emitter, t);
            return;
        }

        // Propagate cancellation.
        emitter.setCancellable(CallCanceller.create(call));

        // try-with-resources closes the response on every path, including when checkResponse
        // throws.
        try (final Response response = call.execute())
        {
            new HttpErrorHandler().checkResponse(response);

            final ResponseBody body = response.body();
            // A missing body becomes an empty array so parsers never receive null.
            final byte[] bytes = body != null ? body.bytes() : new byte[0];
            ApiClient2.signalSuccess(emitter, bytes);
        }
        catch (Throwable t)
        {
            ApiClient2.signalError(emitter, t);
        }
    }
}
