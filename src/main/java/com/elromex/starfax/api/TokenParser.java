/*
 * Response parser for FaxApi.getToken: it reads the body as JSON and returns the text of its
 * top-level token field, so {"token":"abc"} yields "abc". One shared instance serves every call,
 * since it holds no state.
 */
package com.elromex.starfax.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.elromex.starcommon.api.ApiClient2;
import com.elromex.starcommon.utils.JsonMapper;

import java.io.IOException;

final class TokenParser implements ApiClient2.ResponseParser {
    private static final ApiClient2.ResponseParser INSTANCE = new TokenParser();

    private TokenParser() {
        super();
    }

    public static ApiClient2.ResponseParser getInstance() {
        return INSTANCE;
    }

    @Override
    public Object parse(byte[] data) throws IOException {
        JsonNode root = JsonMapper.getInstance().getMapper().readTree(data);
        return root.get("token").asText();
    }
}
