/*
 * Builds the password-state lookup URL when call() runs: the email goes into the email query
 * parameter of /checkpassword/ under the configured base URL. checkPassword pairs it with
 * PasswordStateParser.
 */
package com.elromex.starcommon.api;

import com.elromex.starcommon.config.ConfigManager;
import com.elromex.starcommon.utils.UrlBuilder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

final class CheckPasswordCallable implements Callable<URL> {
    private final String email;

    private CheckPasswordCallable(String email) {
        this.email = email;
    }

    public static Callable<URL> create(String email) {
        return new CheckPasswordCallable(email);
    }

    @Override
    public URL call() throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/checkpassword/")
                .putQueryParam("email", email)
                .build();
    }
}
