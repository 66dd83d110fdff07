/*
 * Re-registers the push token with the server whenever Firebase refreshes it, passing the
 * application context to FcmRegistrar.register, which blocks until the server answers.
 */
package com.elromex.starfax.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyInstanceIDService extends FirebaseInstanceIdService {
    private static final Logger log = LoggerFactory.getLogger(MyInstanceIDService.class);

    /**
     * Called when instanceID token has been refreshed.
     */
    @Override
    public void onTokenRefresh() {
        log.info("FCM token refreshed");
        FcmRegistrar.register(getApplicationContext());
    }

}
