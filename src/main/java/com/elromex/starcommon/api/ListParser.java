/*
 * Parses a JSON array body into a list of the given model class through JsonMapper.fromBytesList.
 * ApiClient.request creates one for each call, with that call's model class.
 */
package com.elromex.starcommon.api;

import com.elromex.starcommon.utils.JsonMapper;

import java.io.IOException;

final class ListParser implements ApiClient2.ResponseParser {
    private final Class type;

    private ListParser(Class type) {
        this.type = type;
    }

    public static ApiClient2.ResponseParser create(Class type) {
        return new ListParser(type);
    }

    @Override
    public Object parse(byte[] bytes) throws IOException {
        return JsonMapper.getInstance().fromBytesList(bytes, type);
    }
}
