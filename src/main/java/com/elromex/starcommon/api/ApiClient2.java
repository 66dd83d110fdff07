/*
 * Sends HTTP requests through OkHttp as lazy RxJava 2 sources: get yields a parsed Single, while
 * post, put and delete yield a Completable that drops the response body. Each public method wraps
 * its URL and body callables in a CallFactory, and executeBytes gives that factory to
 * CallSubscriber. The request is therefore built and sent on each subscription, not when the
 * method is called. The factories call back into addAuthHeader, onRequest and httpClient, and the
 * auth token is the one field meant to change after construction.
 */
package com.elromex.starcommon.api;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import junit.framework.Assert;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.slf4j.LoggerFactory;

/**
 * Bare-bones HTTP client.
 */
public class ApiClient2
{
    private static final org.slf4j.Logger LOG = LoggerFactory.getLogger(ApiClient2.class);

    /**
     * Volatile so a token set on one thread is seen by requests built on another; null sends no
     * Authorization header.
     */
    private volatile String authToken;

    final okhttp3.OkHttpClient httpClient;
    ObjectMapper mapper = new ObjectMapper();

    public ApiClient2()
    {
        this(new okhttp3.OkHttpClient());
    }

    public ApiClient2(final okhttp3.OkHttpClient httpClient)
    {
        this.httpClient = httpClient;
    }

    public void setAuthToken(String token)
    {
        this.authToken = token;
    }

    /**
     * ResponseParser describes how to handle the server response.
     * <p>
     * Returned data is treated as successful response,
     * case instance of {@link Exception} is thrown as error.
     */
    public interface ResponseParser<T>
    {
        /**
         * Receives the whole body, never null; returning null or throwing makes the Single fail
         * with GenericException.
         */
        T parse(byte[] raw) throws IOException;
    }

    public <T> io.reactivex.Single<T> get(Callable<URL> urlBuilder, ResponseParser<T> parser)
    {
        return getWithParams(urlBuilder,null,parser);
    }

    /**
     * Entries of params become request headers, not query parameters; null adds none.
     */
    public <T> io.reactivex.Single<T> getWithParams(Callable<URL> urlBuilder, Map<String, String> params, ResponseParser<T> parser)
    {
        // These checks throw synchronously, before any Single exists, instead of signalling
        // through onError.
        Assert.assertNotNull("urlBuilder cannot be null", urlBuilder);
        Assert.assertNotNull("parser cannot be null", parser);

        return executeParsed(buildGetCall(urlBuilder, params), parser);

    }
    private CallFactory buildGetCall(Callable<URL> urlBuilder, Map<String, String> params)
    {
        return ParamsCallFactory.create(this, urlBuilder, params);
    }

    public io.reactivex.Completable post(Callable<URL> urlBuilder, Callable<RequestBody> bodyBuilder)
    {
        Assert.assertNotNull("urlBuilder cannot be null", urlBuilder);
        Assert.assertNotNull("bodyBuilder cannot be null", bodyBuilder);

        return execute(buildPostCall(urlBuilder, bodyBuilder));
    }
    private CallFactory buildPostCall(Callable<URL> urlBuilder, Callable<RequestBody> bodyBuilder)
    {
        return BodyCallFactory.create(this, urlBuilder, bodyBuilder);
    }

    public io.reactivex.Completable put(Callable<URL> urlBuilder, Callable<RequestBody> bodyBuilder)
    {
        Assert.assertNotNull("urlBuilder cannot be null", urlBuilder);
        Assert.assertNotNull("bodyBuilder cannot be null", bodyBuilder);

        return execute(buildPutCall(urlBuilder, bodyBuilder));
    }

    private CallFactory buildPutCall(Callable<URL> urlBuilder, Callable<RequestBody> bodyBuilder)
    {
        return PutCallFactory.create(this, urlBuilder, bodyBuilder);
    }

    public io.reactivex.Completable delete(Callable<URL> urlBuilder)
    {
        Assert.assertNotNull("urlBuilder cannot be null", urlBuilder);

        return execute(buildDeleteCall(urlBuilder));
    }

    private CallFactory buildDeleteCall(Callable<URL> urlBuilder)
    {
        return DeleteCallFactory.create(this, urlBuilder);
    }

    /**
     * Called once per subscription; anything it throws becomes the Single's error.
     */
    interface CallFactory
    {
        okhttp3.Call create() throws Exception;
    }


    private io.reactivex.Completable execute(CallFactory callFactory)
    {
        // Completion means only that the response passed HttpErrorHandler.checkResponse; the body
        // bytes are discarded.
        return executeBytes(callFactory).ignoreElement();
    }

    private <T> io.reactivex.Single<T> executeParsed(CallFactory callFactory, ResponseParser<T> parser)
    {
        return this.executeBytes(callFactory).flatMap(ParserMapper.create(parser));
    }

    private io.reactivex.Single<byte[]> executeBytes(CallFactory callFactory)
    {
        return io.reactivex.Single.create(CallSubscriber.create(callFactory));
    }

    void addAuthHeader(Request.Builder builder)
    {
        // One read of the volatile field, so the null check and the header use the same value even
        // if setAuthToken runs meanwhile.
        final String token = this.authToken;
        if (token != null)
        {
            // The token is sent as the header value exactly as set, with no scheme prefix added.
            builder.addHeader("Authorization", token);
        }
    }

    /**
     * Each CallFactory calls it after build and before newCall, so an override sees the final
     * headers.
     */
    void onRequest(Request request)
    {
        // Hook invoked with every built request; does nothing.
    }

    static <T> void signalError(io.reactivex.SingleEmitter<T> emitter, Throwable e)
    {
        // Errors after disposal are skipped; RxJava 2 would otherwise route them to RxJavaPlugins
        // as undeliverable.
        if (!emitter.isDisposed())
        {
            emitter.onError(e);
        }
    }

    static <T> void signalSuccess(io.reactivex.SingleEmitter<T> emitter, T value)
    {
        if (!emitter.isDisposed())
        {
            emitter.onSuccess(value);
        }
    }

}
