/*
 * Builds the password-change URL for one user when call() runs, reading the base URL from
 * ConfigManager at that moment. User id 12 gives the base URL followed by
 * /users/12/changepassword. A MalformedURLException from the builder is thrown from call().
 */
package com.elromex.starcommon.api;

import com.elromex.starcommon.config.ConfigManager;
import com.elromex.starcommon.utils.UrlBuilder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

final class ChangePasswordCallable implements Callable<URL> {
    private final int userId;

    private ChangePasswordCallable(int userId) {
        this.userId = userId;
    }

    public static Callable<URL> create(int userId) {
        return new ChangePasswordCallable(userId);
    }

    @Override
    public URL call() throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/users/{userId}/changepassword")
                .putPathParam("userId", userId)
                .build();
    }
}
