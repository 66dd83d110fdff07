/*
 * Keeps the server's push registration in step with this device's Firebase token and records the
 * outcome in the local "SentTokenToServer" flag. register sends the current token only for a
 * logged-in account and waits for the answer; unregister deletes the instance ID, requests removal
 * on the server with the two logging callbacks, clears the flag and broadcasts a local completion
 * intent.
 */
package com.elromex.starfax.fcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.elromex.starcommon.api2.ApiTypes;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.utils.LogExporter;
import com.elromex.starfax.account.AccountSettings;
import com.elromex.starfax.api.FaxApi;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FcmRegistrar {

    static final Logger log = LoggerFactory.getLogger(FcmRegistrar.class);

    public static void unregister(Context context) {
        try {
            // A failed instance ID deletion is only logged, and the remaining unregister steps
            // still run.
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            log.error("Failed to delete instanceID\n", e);
        }
        FaxApi.getInstance(context)
                .unregisterDevice(ApiTypes.ProductType.STARFAX, LogExporter.getDeviceId(context))
                .subscribe(ApnsSuccessAction.get(), ApnsErrorConsumer.get());
        new SettingsStore(context).setBoolean("SentTokenToServer", false, "local");
        Intent intent = new Intent("com.elromex.starfax.fcm.ACTION_UNREGISTRATION_COMPLETE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void register(Context context) {
        String token = FirebaseInstanceId.getInstance().getToken();
        // With no token the flag is cleared and nothing is sent; when logged out below, the flag
        // is left as it was.
        if (token == null) {
            new SettingsStore(context).setBoolean("SentTokenToServer", false, "local");
            return;
        }
        AccountSettings accountSettings = new AccountSettings(context);
        if (!accountSettings.isLoggedIn()) {
            log.warn("Failed to register for FCM.");
            return;
        }
        FaxApi api = FaxApi.getInstance(context);
        log.error("Register FCM token");
        // subscribeOn runs the request on the io scheduler while blockingGet makes this caller
        // wait, yielding the error or null.
        Throwable error = api.registerDevice(token,
                LogExporter.getDeviceId(context),
                ApiTypes.ProductType.STARFAX,
                ApiTypes.PushProvider.FCM,
                null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .blockingGet();

        if (error != null) {
            log.error("Failed to register for FCM.\n", error);
        }
        new SettingsStore(context).setBoolean("SentTokenToServer", error == null, "local");
    }

}
