/*
 * Drives the change-password screen in Robolectric against the stub fax server that AppTestCase
 * starts for each test. Two tests enter through the login form. There the server's demand makes
 * LoginActivity start ChangePasswordActivity for a result, and the test builds that activity from
 * the captured intent, acts on it, then hands its result back to the login screen and checks that
 * MainActivity comes next. The third test signs in through the API and opens the screen with its
 * own intent, to check the form's own checks and then the server's refusal. Passwords are compared
 * as the SHA-1 hashes that AccountManager holds for the account AccountSettings names.
 */
package com.elromex.starcommon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elromex.starcommon.R;
import com.elromex.starcommon.ui.widget.CustomTextField;
import com.elromex.starcommon.utils.Sha1Util;
import com.elromex.starfax.AppTestCase;
import com.elromex.starfax.account.AccountSettings;
import com.elromex.starfax.api.FaxApi;
import com.elromex.starfax.ui.LoginActivity;
import com.elromex.starfax.ui.MainActivity;


import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ChangePasswordActivityTest extends AppTestCase {

    @Test
    public void demandedChangeIsMadeOnTheServerAndSignInGoesOn() throws Exception {
        LoginActivity login = signInFromForm("carol@harbor.test", "TempPass1");
        ShadowActivity.IntentForResult request = changeRequest(login);
        // The activity is built from the very intent LoginActivity started, so its extras, such as
        // the message checked below, come from the login screen; setup() takes it through create,
        // start and resume.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, request.intent).setup().get();
        // For this account the change is demanded, so Not Now is hidden and the user cannot skip
        // it; in the next test the other account's request keeps the button, which is why it can
        // be clicked there.
        assertEquals(View.GONE, change.findViewById(R.id.buttonNotNow).getVisibility());
        assertTrue(text(change, R.id.message).startsWith("Your password has expired"));

        fill(change, "TempPass1", "Harbor2024x", "Harbor2024x");
        change.findViewById(R.id.buttonChange).performClick();
        // The change completes asynchronously, so waitUntil keeps running the main looper until
        // the screen finishes itself on success.
        waitUntil(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // AccountManager now holds the SHA-1 of the new password, the same kind of hash the
        // sign-in call is given.
        assertEquals(Sha1Util.sha1("Harbor2024x"), AccountManager.get(app).getPassword(new AccountSettings(app).getAccount()));

        // Robolectric does not pass results between activities by itself; receiveResult hands the
        // change screen's result code and intent to LoginActivity so that its sign-in can go on.
        shadowOf(login).receiveResult(request.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        waitUntil(login::isFinishing);
        // Sign-in ends by starting MainActivity and finishing the login screen.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notNowSignsInWithTheOldPassword() {
        // Not Now leaves the account on the password it signed in with: once the result is handed
        // back the login still reaches MainActivity, and the stored hash is unchanged.
        LoginActivity login = signInFromForm("bob@harbor.test", "Welcome123");
        ShadowActivity.IntentForResult request = changeRequest(login);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, request.intent).setup().get();

        change.findViewById(R.id.buttonNotNow).performClick();
        // Not Now finishes the screen synchronously, so isFinishing is already true right after
        // the click and no wait is needed.
        assertTrue(change.isFinishing());
        shadowOf(login).receiveResult(request.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        waitUntil(login::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Sha1Util.sha1("Welcome123"), AccountManager.get(app).getPassword(new AccountSettings(app).getAccount()));
    }

    @Test
    public void changeIsCheckedByTheFormThenByTheServer() {
        // The sign-in stopped at the server's demand; the session is kept for the change.
        assertNotNull(FaxApi.getInstance(app).signIn("carol@harbor.test", Sha1Util.sha1("TempPass1"), true).blockingGet());
        // Opened directly with only a message extra, so no login screen waits on its result.
        Intent intent = new Intent(app, ChangePasswordActivity.class).putExtra("message", "Change it");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();

        // These messages are asserted right after each click with no waiting, so the form sets
        // them itself before contacting the server: a new and confirm pair that differ gives the
        // not-match message, and an empty current or confirm field gives the fill-all message.
        fill(change, "TempPass1", "Harbor2024x", "Harbor2024y");
        change.findViewById(R.id.buttonChange).performClick();
        assertEquals(app.getString(R.string.msg_passwords_not_match), text(change, R.id.message));
        fill(change, "", "Harbor2024x", "Harbor2024x");
        change.findViewById(R.id.buttonChange).performClick();
        assertEquals(app.getString(R.string.msg_fill_all_fields), text(change, R.id.message));
        fill(change, "TempPass1", "Harbor2024x", "");
        change.findViewById(R.id.buttonChange).performClick();
        assertEquals(app.getString(R.string.msg_fill_all_fields), text(change, R.id.message));

        // With every field filled and matching, the request reaches the server, which refuses a
        // wrong current password; its text appears in the same message view, the current-password
        // field stays editable, the screen stays open and the stored hash is still the old
        // password's.
        fill(change, "NotMine1", "Harbor2024x", "Harbor2024x");
        change.findViewById(R.id.buttonChange).performClick();
        waitUntil(() -> text(change, R.id.message).equals("Current password is incorrect"));
        assertTrue(change.findViewById(R.id.currentPasswordField).findViewById(R.id.editText).isEnabled());
        assertFalse(change.isFinishing());
        assertEquals(Sha1Util.sha1("TempPass1"), AccountManager.get(app).getPassword(new AccountSettings(app).getAccount()));
    }

    /**
     * Opens the login screen and submits the form with the plain password, leaving the caller to
     * wait for what follows; idleFor advances the main looper's clock three seconds, running what
     * the screen posted for that span, before the fields are filled.
     */
    private LoginActivity signInFromForm(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((CustomTextField) login.findViewById(R.id.usernameField)).setText(email);
        ((CustomTextField) login.findViewById(R.id.passwordField)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }

    private static ShadowActivity.IntentForResult changeRequest(LoginActivity login) {
        // The change screen is started only after the server answers the sign-in, so the looper
        // runs until a start-for-result is queued; peek leaves it in place for the get below,
        // which takes it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // Fails here if the login screen started any other activity for a result.
        assertEquals(ChangePasswordActivity.class.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    /**
     * Sets all three fields before each click, so every attempt sees exactly the given values,
     * empty strings included.
     */
    private static void fill(ChangePasswordActivity change, String current, String newPassword, String confirm) {
        ((CustomTextField) change.findViewById(R.id.currentPasswordField)).setText(current);
        ((CustomTextField) change.findViewById(R.id.newPasswordField)).setText(newPassword);
        ((CustomTextField) change.findViewById(R.id.confirmPasswordField)).setText(confirm);
    }

    /**
     * Reads a view's current text as a String, such as the message line after a click.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
