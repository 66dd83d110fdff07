/*
 * Builds the URL that removes a device registration: the product's label and the device id fill
 * /softdevice/{application}/{deviceID}. This sits under /softdevice, the same root that
 * registerDevice posts to. For example, label x and device id abc give /softdevice/x/abc under the
 * configured base URL. unregisterDevice sends it with requests.delete, so no body is built.
 */
package com.elromex.starcommon.api;

import com.elromex.starcommon.api2.ApiTypes;
import com.elromex.starcommon.config.ConfigManager;
import com.elromex.starcommon.utils.UrlBuilder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

final class UnregisterDeviceCallable implements Callable<URL> {
    private final ApiTypes.ProductType application;
    private final String deviceId;

    private UnregisterDeviceCallable(ApiTypes.ProductType application, String deviceId) {
        this.application = application;
        this.deviceId = deviceId;
    }

    public static Callable<URL> create(ApiTypes.ProductType application, String deviceId) {
        return new UnregisterDeviceCallable(application, deviceId);
    }

    @Override
    public URL call() throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/softdevice/{application}/{deviceID}")
                .putPathParam("application", application.label)
                .putPathParam("deviceID", deviceId)
                .build();
    }
}
