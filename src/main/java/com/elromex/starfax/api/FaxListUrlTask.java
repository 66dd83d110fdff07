/*
 * Builds, when called, the /users/{userid}/faxes URL on the current base URL, which FaxApi.sendFax
 * posts new faxes to. For example, user 7 gives <base>/users/7/faxes. The placeholder name must
 * match the putPathParam key.
 */
package com.elromex.starfax.api;

import com.elromex.starcommon.config.ConfigManager;
import com.elromex.starcommon.utils.UrlBuilder;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

final class FaxListUrlTask implements Callable {

    private final int userId;

    private FaxListUrlTask(int userId) {
        this.userId = userId;
    }

    public static Callable create(int userId) {
        return new FaxListUrlTask(userId);
    }

    @Override
    public Object call() throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/users/{userid}/faxes")
                .putPathParam("userid", userId)
                .build();
    }
}
