/*
 * Exercises the login screen under Robolectric across several cases. These are a launcher start, a
 * sign-in from the form that stores the user's settings and account and opens the main screen, an
 * automatic sign-in from saved credentials, another user replacing a saved account, and the
 * message for each kind of failed sign-in. Each next screen is built from the intent the previous
 * one recorded. Asynchronous steps are awaited with waitUntil or by idling the main looper for set
 * spans of looper time.
 */
package com.elromex.starfax.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elromex.starcommon.config.ConfigManager;
import com.elromex.starcommon.config.ServerConfig;
import com.elromex.starcommon.contacts.ContactsProvider;
import com.elromex.starcommon.settings.SettingsProvider;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.ui.widget.CustomTextField;
import com.elromex.starcommon.utils.Sha1Util;
import com.elromex.starfax.AppTestCase;
import com.elromex.starfax.R;
import com.elromex.starfax.account.AccountSettings;
import com.elromex.starfax.faxes.FaxesProvider;
import com.elromex.starfax.ui.faxlist.FaxFragment;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.FileAppender;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.slf4j.LoggerFactory;

public class LoginActivityTest extends AppTestCase {


    @Test
    public void startShowsTheLoginFormWithVersionAndCopyright() {
        LoginActivity activity = launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.fieldsContainer).getVisibility());
        assertEquals("v1.0.10", text(activity, R.id.textViewVersion));
        assertEquals("\u00a9 2019 Elromex", text(activity, R.id.textViewCopyright));
        // Logging writes the app's log file, the config points at the server, the channels exist.
        FileAppender<?> file = (FileAppender<?>) ((LoggerContext) LoggerFactory.getILoggerFactory())
                .getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME).getAppender("FILE");
        assertTrue(file.isStarted());
        assertTrue(new File(file.getFile()).length() > 0);
        // The base URL comes from a system property, which failedSignInsGiveTheirMessages also
        // changes for a while.
        assertEquals(System.getProperty(ServerConfig.BASE_URL_PROPERTY), ConfigManager.getConfig().getBaseUrl());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("notification-channel-receiving-faxes"));
        assertNotNull(notifications.getNotificationChannel("notification-channel-sending-faxes"));
        assertNotNull(notifications.getNotificationChannel("notification-channel-error-sending-faxes"));
    }

    @Test
    public void signInFromTheFormOpensTheFaxScreen() {
        LoginActivity activity = launch();
        submit(activity, "alice@harbor.test", "Harbor#2019");
        // A successful sign-in finishes the login activity; waitUntil polls until it does.
        waitUntil(activity::isFinishing);

        SettingsStore settings = new SettingsStore(app);
        // Read from the local scope; the defaults 0 and null would fail these assertions if
        // nothing was stored.
        assertEquals(2001, settings.getInt("UserID", "local", 0));
        assertEquals("Alice", settings.getString("FirstName", "local", null));
        assertEquals(4100, settings.getInt("CustomerID", "local", 0));
        Account account = new AccountSettings(app).getAccount();
        assertEquals("alice@harbor.test", account.name);
        // The account manager holds the SHA-1 of the password, not the password itself.
        assertEquals(Sha1Util.sha1("Harbor#2019"), AccountManager.get(app).getPassword(account));
        assertNotNull(AccountManager.get(app).peekAuthToken(account, account.type));
        for (String authority : new String[]{SettingsProvider.getAuthority(),
                ContactsProvider.getAuthority(), FaxesProvider.getAuthority()}) {
            // Each of the three authorities must have had at least one sync requested for the
            // account; the authority string names a failing one.
            assertTrue(authority, ShadowContentResolver.getStatus(account, authority).syncRequests > 0);
        }
        // Set only when the server took the push token.
        assertTrue(settings.getBoolean("SentTokenToServer", "local", false));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The fax list fragment is found by its tag once the main screen is set up.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FaxesTAG") instanceof FaxFragment);
    }

    @Test
    public void savedCredentialsSignInWithoutTheForm() {
        signIn("dan@harbor.test", "Dock-Pass-44");

        // Built without the launcher intent; the account saved by signIn is enough for the screen
        // to finish on its own.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(activity::isFinishing);

        // The form stays INVISIBLE, not GONE, during an automatic sign-in.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fieldsContainer).getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherUsersSignInFirstWipesTheSavedAccount() {
        signIn("dan@harbor.test", "Dock-Pass-44");
        Account dan = new AccountSettings(app).getAccount();
        // The saved password no longer works, so the form comes back with the error.
        AccountManager.get(app).setPassword(dan, Sha1Util.sha1("changed elsewhere"));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(app.getString(R.string.msg_invalid_username_or_password), errorAfterwards(activity));

        submit(activity, "alice@harbor.test", "Harbor#2019");
        // After one idle the old account is removed but the sign-in has not finished: it goes on
        // only after the accounts-changed broadcast sent next.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(new AccountSettings(app).getAccount());
        // The system announces the account change; the wipe then lets the sign-in go on.
        app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        waitUntil(activity::isFinishing);

        assertEquals("alice@harbor.test", new AccountSettings(app).getAccountName());
        // The new user's id 2001 now fills UserID.
        assertEquals(2001, new SettingsStore(app).getInt("UserID", "local", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedSignInsGiveTheirMessages() {
        LoginActivity activity = launch();

        // Wrong password, empty password, unreachable server and empty email are tried in turn on
        // the same activity, each waiting until the form takes input again.
        submit(activity, "alice@harbor.test", "wrong");
        assertEquals(app.getString(R.string.msg_invalid_username_or_password), errorAfterwards(activity));
        submit(activity, "alice@harbor.test", "");
        assertEquals(app.getString(R.string.msg_enter_name_and_pass), errorAfterwards(activity));
        String url = System.getProperty(ServerConfig.BASE_URL_PROPERTY);
        // An address with no server behind it must produce the connect error. The property is
        // restored in finally so later steps and tests reach the server again.
        System.setProperty(ServerConfig.BASE_URL_PROPERTY, "http://127.0.0.1:9");
        try {
            submit(activity, "alice@harbor.test", "Harbor#2019");
            assertEquals(app.getString(R.string.msg_unable_to_connect), errorAfterwards(activity));
        } finally {
            System.setProperty(ServerConfig.BASE_URL_PROPERTY, url);
        }
        submit(activity, "", "Harbor#2019");
        assertEquals(app.getString(R.string.msg_enter_name_and_pass), errorAfterwards(activity));
        // After all four failures there is no account and no further screen was started.
        assertNull(new AccountSettings(app).getAccount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Starts the app from the launcher and waits out the form's delay and animation. */
    private LoginActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        // Three seconds of looper time cover the delay and animation; no real time passes here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    private static void submit(LoginActivity activity, String email, String password) {
        ((CustomTextField) activity.findViewById(R.id.usernameField)).setText(email);
        ((CustomTextField) activity.findViewById(R.id.passwordField)).setText(password);
        activity.findViewById(R.id.buttonLogin).performClick();
    }

    /** The error shown once the form takes input again. */
    private static String errorAfterwards(LoginActivity activity) {
        // The username field's inner edit text is disabled during an attempt, so its being enabled
        // again marks the attempt's end.
        waitUntil(() -> activity.findViewById(R.id.usernameField).findViewById(R.id.editText).isEnabled());
        // One more second of looper time lets the error message appear before its visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewErrorMessage).getVisibility());
        return text(activity, R.id.textViewErrorMessage);
    }

    private static String text(LoginActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
