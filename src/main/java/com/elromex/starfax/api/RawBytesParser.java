/*
 * Response parser that returns the response body bytes unchanged; FaxApi.downloadFaxFile uses it
 * so the fax file arrives as a byte array.
 */
package com.elromex.starfax.api;

import com.elromex.starcommon.api.ApiClient2;

final class RawBytesParser implements ApiClient2.ResponseParser {
    private static final ApiClient2.ResponseParser INSTANCE = new RawBytesParser();

    private RawBytesParser() {
        super();
    }

    public static ApiClient2.ResponseParser getInstance() {
        return INSTANCE;
    }

    @Override
    public Object parse(byte[] data) {
        return data;
    }
}
