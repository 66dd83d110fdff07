/*
 * A stateless parser, shared as one instance, that maps a response body to PasswordState.
 * checkPassword uses it, and checkPasswordState then decides from the result whether sign-in
 * continues.
 */
package com.elromex.starcommon.api;

import com.elromex.starcommon.models.PasswordState;
import com.elromex.starcommon.utils.JsonMapper;

import java.io.IOException;

final class PasswordStateParser implements ApiClient2.ResponseParser {
    private static final PasswordStateParser INSTANCE = new PasswordStateParser();

    private PasswordStateParser() {
    }

    public static ApiClient2.ResponseParser getInstance() {
        return INSTANCE;
    }

    @Override
    public Object parse(byte[] bytes) throws IOException {
        return JsonMapper.getInstance().fromBytes(bytes, PasswordState.class);
    }
}
