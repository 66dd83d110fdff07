package com.elromex.starcommon.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The session token from the sign-in response. Unknown JSON properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Token {

    /**
     * Null when the sign-in response has no "token" property.
     */
    private String token;

    public String getToken() {
        return token;
    }
}
