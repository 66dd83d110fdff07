/*
 * Drives a confirmed logout from the main screen's drawer after signing in and registering the
 * push token. The confirm dialog closes, the account and stored user id go, and the main screen
 * finishes and opens the login form. Afterwards the server refuses to unregister the same device
 * again, with code 404. The screen finishes only after the accounts-changed broadcast that the
 * test sends itself, so the steps must keep this order.
 */
package com.elromex.starfax.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.elromex.starcommon.api2.ApiTypes;
import com.elromex.starcommon.exceptions.ErrorCodeException;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.utils.LogExporter;
import com.elromex.starfax.AppTestCase;
import com.elromex.starfax.R;
import com.elromex.starfax.account.AccountSettings;
import com.elromex.starfax.fcm.FcmRegistrar;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityLogoutTest extends AppTestCase {


    @Test
    public void drawerLogoutConfirmedReturnsToTheLoginForm() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        FcmRegistrar.register(app);
        // Checked first so that the refused unregister at the end concerns a device whose token
        // had been sent.
        assertTrue(new SettingsStore(app).getBoolean("SentTokenToServer", "local", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("LogoutDialogFragment");
        confirm.getDialog().findViewById(R.id.btn_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isAdded());
        assertFalse(new AccountSettings(app).hasAccount());
        // The system announces the account change.
        app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        // Up to 500 rounds of idling plus a 20 ms sleep, about ten seconds at most; the next
        // assertion fails if the screen still has not finished.
        for (int i = 0; i < 500 && !main.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(main.isFinishing());
        assertFalse(new SettingsStore(app).hasKey("UserID"));

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, login.findViewById(R.id.fieldsContainer).getVisibility());

        // The server no longer has the device: removing it again is refused.
        Throwable error = signIn("alice@harbor.test", "Harbor#2019")
                .unregisterDevice(ApiTypes.ProductType.STARFAX, LogExporter.getDeviceId(app)).blockingGet();
        assertEquals(404, ((ErrorCodeException) error).getCode());
    }
}
