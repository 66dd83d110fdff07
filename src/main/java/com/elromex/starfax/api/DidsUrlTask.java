/*
 * Builds, when called, the URL listing a customer's DIDs: the current base URL from ConfigManager
 * plus /faxdids/customers/{customerId}. For example, customer 42 gives
 * <base>/faxdids/customers/42. Because the config is read at call time, any config swapped in
 * after the task was created is picked up.
 */
package com.elromex.starfax.api;

import com.elromex.starcommon.config.ConfigManager;
import com.elromex.starcommon.utils.UrlBuilder;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

final class DidsUrlTask implements Callable {
    private final int customerId;

    private DidsUrlTask(int customerId) {
        this.customerId = customerId;
    }

    public static Callable create(int customerId) {
        return new DidsUrlTask(customerId);
    }

    @Override
    public Object call() throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/faxdids/customers/{customerId}")
                .putPathParam("customerId", customerId)
                .build();
    }
}
