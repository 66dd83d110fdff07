package com.elromex.starfax.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Gives the system the binder of the app's account authenticator.
 */
public class AuthenticatorService extends Service {
    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        // onCreate runs before any onBind, so authenticator is set whenever a binder is requested.
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
