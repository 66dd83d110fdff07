package com.elromex.starfax.api;

import com.elromex.starcommon.api.RequestExecutor;

final class RawBytesParser implements RequestExecutor.ResponseParser {
    private static final RequestExecutor.ResponseParser INSTANCE = new RawBytesParser();

    private RawBytesParser() {
        super();
    }

    /**
     * The parser is stateless, so one shared instance is reused.
     */
    public static RequestExecutor.ResponseParser getInstance() {
        return INSTANCE;
    }

    @Override
    public Object parse(byte[] data) {
        // Bytes are passed through unchanged, for example for downloading fax files.
        return data;
    }
}
