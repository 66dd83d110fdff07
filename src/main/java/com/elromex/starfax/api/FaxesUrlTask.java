/*
 * Builds, when called, the URL listing the faxes in one of a user's folders on the current base
 * URL. FaxApi.getFaxes requests it and then tags the results with the same folder. For example,
 * user 7 and folder 3 give <base>/users/7/faxes/3.
 */
package com.elromex.starfax.api;

import com.elromex.starcommon.config.ConfigManager;
import com.elromex.starcommon.utils.UrlBuilder;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

final class FaxesUrlTask implements Callable {
    private final int userId;
    private final int folderId;

    private FaxesUrlTask(int userId, int folderId) {
        this.userId = userId;
        this.folderId = folderId;
    }

    public static Callable create(int userId, int folderId) {
        return new FaxesUrlTask(userId, folderId);
    }

    @Override
    public Object call() throws MalformedURLException {
        // These placeholders are camelCase, so the keys below must be too.
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/users/{userId}/faxes/{folderId}")
                .putPathParam("userId", userId)
                .putPathParam("folderId", folderId)
                .build();
    }
}
