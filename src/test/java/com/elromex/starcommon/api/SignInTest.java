/*
 * Signs in through the shared API client against the test server. It checks the session data and
 * device account that a successful sign-in stores, and the errors for a wrong password, a demanded
 * password change and an unreachable server.
 */
package com.elromex.starcommon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.AccountManager;
import com.elromex.starcommon.account.AccountTypes;
import com.elromex.starcommon.config.ServerConfig;
import com.elromex.starcommon.exceptions.ErrorCodeException;
import com.elromex.starcommon.exceptions.NotNowOptionException;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.utils.Sha1Util;
import com.elromex.starfax.AppTestCase;
import com.elromex.starfax.api.FaxApi;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

public class SignInTest extends AppTestCase {
    private ApiClient api;

    @Before
    public void setUp() {
        // The singleton client built for the test application; every test signs in through it.
        api = FaxApi.getInstance(app);
    }

    @Test
    public void signInStoresSessionUserAndCustomer() {
        // Passwords are hashed with Sha1Util.sha1 before they reach signIn, as in every call here.
        // blockingAwait rethrows a failed sign-in, which fails the test.
        api.signIn("alice@harbor.test", Sha1Util.sha1("Harbor#2019"), true).blockingAwait();

        SettingsStore settings = new SettingsStore(app);
        // The session's user and customer are stored under the "local" type.
        assertEquals(2001, settings.getInt("UserID", "local", 0));
        assertEquals("Alice", settings.getString("FirstName", "local", null));
        assertEquals(4100, settings.getInt("CustomerID", "local", 0));
        assertEquals("Harbor Logistics", settings.getString("CustomerName", "local", null));
        // A device account of the app's type is created, named after the sign-in email.
        assertEquals("alice@harbor.test", AccountManager.get(app).getAccountsByType(AccountTypes.Type.STARPHONE.value)[0].name);
        // The token is set: an authorised call goes through.
        assertFalse(api.getLocations(4100).blockingGet().isEmpty());
    }

    @Test
    public void wrongPasswordGivesTheServersMessage() {
        // Code 401 and a non-empty message show that the server's own error text is passed
        // through.
        Throwable error = signInError("alice@harbor.test", "wrong", true);
        assertTrue(error instanceof ErrorCodeException);
        assertEquals(401, ((ErrorCodeException) error).getCode());
        assertFalse(error.getMessage().isEmpty());
    }

    @Test
    public void passwordChangeDemandedWithAndWithoutNotNow() {
        // Even with the third argument true, this account's demand cannot be put off: the
        // exception offers no "not now".
        Throwable mandatory = signInError("carol@harbor.test", "TempPass1", true);
        assertTrue(mandatory instanceof NotNowOptionException);
        assertFalse(((NotNowOptionException) mandatory).getShowNotNowOption());

        // With the argument false, this account's postponable demand fails the sign-in but offers
        // "not now".
        Throwable postponable = signInError("bob@harbor.test", "Welcome123", false);
        assertTrue(((NotNowOptionException) postponable).getShowNotNowOption());

        // "Not now" allowed: sign-in goes on.
        api.signIn("bob@harbor.test", Sha1Util.sha1("Welcome123"), true).blockingAwait();
    }

    @Test
    public void unreachableServerFailsWithIoError() {
        String url = System.getProperty(ServerConfig.BASE_URL_PROPERTY);
        // Points the base URL at a loopback address. The original value is restored in finally, so
        // later tests use the configured server.
        System.setProperty(ServerConfig.BASE_URL_PROPERTY, "http://127.0.0.1:9");
        try {
            assertTrue(signInError("alice@harbor.test", "Harbor#2019", true) instanceof IOException);
        } finally {
            System.setProperty(ServerConfig.BASE_URL_PROPERTY, url);
        }
    }

    private Throwable signInError(String email, String password, boolean allowNotNow) {
        // Completable.blockingGet returns the error, or null when sign-in succeeded.
        Throwable error = api.signIn(email, Sha1Util.sha1(password), allowNotNow).blockingGet();
        if (error == null) {
            fail("sign-in should fail");
        }
        return error;
    }
}
