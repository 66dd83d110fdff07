/*
 * A stateless parser, shared as one instance, that maps the token endpoint's response body to a
 * Token. This is the value that onTokenReceived hands to storeSession.
 */
package com.elromex.starcommon.api;

import com.elromex.starcommon.models.Token;
import com.elromex.starcommon.utils.JsonMapper;

import java.io.IOException;

final class TokenParser implements ApiClient2.ResponseParser {
    private static final TokenParser INSTANCE = new TokenParser();

    private TokenParser() {
    }

    public static ApiClient2.ResponseParser getInstance() {
        return INSTANCE;
    }

    @Override
    public Object parse(byte[] bytes) throws IOException {
        return JsonMapper.getInstance().fromBytes(bytes, Token.class);
    }
}
