/*
 * Builds, when called, the /users/{userId}/fax/token URL that FaxApi.getToken fetches. For
 * example, user 7 gives <base>/users/7/fax/token. The base URL is read from ConfigManager on each
 * call, so config changes apply to later requests.
 */
package com.elromex.starfax.api;

import com.elromex.starcommon.config.ConfigManager;
import com.elromex.starcommon.utils.UrlBuilder;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

final class TokenUrlTask implements Callable {
    private final int userId;

    private TokenUrlTask(int userId) {
        this.userId = userId;
    }

    public static Callable create(int userId) {
        return new TokenUrlTask(userId);
    }

    @Override
    public Object call() throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/users/{userId}/fax/token")
                .putPathParam("userId", userId)
                .build();
    }
}
