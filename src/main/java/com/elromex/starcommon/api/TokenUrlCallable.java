/*
 * Builds the token request URL when call() runs. It combines the configured base URL, the path
 * /oauth2/auth/framework, and the email and password as the email and pwd query parameters.
 * requestToken passes it to requests.get along with TokenParser. A MalformedURLException from the
 * builder is thrown from call().
 */
package com.elromex.starcommon.api;

import com.elromex.starcommon.config.ConfigManager;
import com.elromex.starcommon.utils.UrlBuilder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

final class TokenUrlCallable implements Callable<URL> {
    private final String email;
    private final String password;

    private TokenUrlCallable(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public static Callable<URL> create(String email, String password) {
        return new TokenUrlCallable(email, password);
    }

    @Override
    public URL call() throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/oauth2/auth/framework")
                .putQueryParam("email", email)
                .putQueryParam("pwd", password)
                .build();
    }
}
