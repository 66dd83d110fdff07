/*
 * Builds, when called, the URL of one fax inside one folder,
 * /users/{userid}/faxes/{folderid}/fax/{faxid}, on the current base URL. FaxApi.moveFax uses it
 * with the fax's present folder. For example, user 7, folder 2 and fax 40 give
 * <base>/users/7/faxes/2/fax/40.
 */
package com.elromex.starfax.api;

import com.elromex.starcommon.config.ConfigManager;
import com.elromex.starcommon.utils.UrlBuilder;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

final class FaxUrlTask implements Callable {
    private final int userId;
    private final int folderId;
    private final int faxId;

    private FaxUrlTask(int userId, int folderId, int faxId) {
        this.userId = userId;
        this.folderId = folderId;
        this.faxId = faxId;
    }

    public static Callable create(int userId, int folderId, int faxId) {
        return new FaxUrlTask(userId, folderId, faxId);
    }

    @Override
    public Object call() throws MalformedURLException {
        // Each putPathParam key must match its placeholder name exactly.
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/users/{userid}/faxes/{folderid}/fax/{faxid}")
                .putPathParam("userid", userId)
                .putPathParam("folderid", folderId)
                .putPathParam("faxid", faxId)
                .build();
    }
}
