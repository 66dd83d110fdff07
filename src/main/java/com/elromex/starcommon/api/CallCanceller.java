/*
 * Adapts an okhttp3.Call to RxJava's Cancellable so disposing the subscriber cancels that call.
 */
package com.elromex.starcommon.api;

final class CallCanceller implements io.reactivex.functions.Cancellable
{
    private final okhttp3.Call call;

    private CallCanceller(final okhttp3.Call call)
    {
        this.call = call;
    }

    public static io.reactivex.functions.Cancellable create(final okhttp3.Call call)
    {
        return new CallCanceller(call);
    }

    @Override
    public void cancel()
    {
        // An in-flight execute() then fails with an exception that signalError drops.
        this.call.cancel();
    }
}
