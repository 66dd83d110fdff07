/*
 * Drives a login screen that switches between a loading view (logo lowered, fields hidden, spinner
 * shown) and a login view (logo raised, fields faded in). A press on the login button or the
 * keyboard's Done key saves the typed username, encodes the password with Sha1Util.sha1 and sends
 * both to the api's signIn call off the main thread. Success switches to the loading view and
 * hands control to the subclass; failure shows an error or opens ChangePasswordActivity, whose
 * reply is handled in onActivityResult. The busy flag and the screen state are shared by the input
 * handlers, the error display and the animations, and stop repeated presses and repeated screen
 * switches from restarting work.
 */
package com.elromex.starcommon.ui;

import android.accounts.AccountAuthenticatorActivity;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.elromex.starcommon.R;
import com.elromex.starcommon.account.AccountHelper;
import com.elromex.starcommon.account.AccountHelperProvider;
import com.elromex.starcommon.analytics.AnalyticsDispatcher;
import com.elromex.starcommon.api.ApiProvider;
import com.elromex.starcommon.exceptions.ErrorCodeException;
import com.elromex.starcommon.exceptions.NotNowOptionException;
import com.elromex.starcommon.ui.widget.CustomTextField;
import com.elromex.starcommon.utils.Sha1Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply three hooks: onLoginStarted, onLoginRequested after a successful sign-in, and
 * onTestModeChanged from the test switch.
 */
public abstract class BaseLoginActivity extends AccountAuthenticatorActivity {
    private static final Logger log = LoggerFactory.getLogger(BaseLoginActivity.class);

    /**
     * Tracks which of the two views is showing, so showLoadingScreen and showLoginScreen can
     * return early instead of restarting an animation set.
     */
    private enum ScreenState {SCREEN_LOADING, SCREEN_LOGIN}

    private LinearLayout fieldsContainer;
    private ProgressBar progressBar;
    private ImageView logoView;
    private TextView errorView;
    private SwitchButton testSwitch;
    private CustomTextField usernameField;
    private CustomTextField passwordField;
    private AnimatorSet showLoginAnimator;
    private AnimatorSet showLoadingAnimator;

    /**
     * Pixel distance the logo is moved down in the loading view; it is set once in onCreate,
     * before the animators that use it are built.
     */
    private int logoOffset;
    private ScreenState screen;
    /**
     * Passed to every signIn call; it is only set to true when the user skips a password change,
     * and nothing here resets it.
     */
    private boolean autoLogin;
    /**
     * True from lockInputs until unlockInputs; while it is set, the button and the Done key ignore
     * presses.
     */
    boolean busy;

    /**
     * Set whenever ChangePasswordActivity returns a result; nothing in this class reads it.
     */
    protected boolean passwordChanged;

    protected abstract void onLoginStarted();

    protected abstract void onLoginRequested();

    protected abstract void onTestModeChanged(boolean useTestMode);

    /**
     * An empty password is left empty rather than encoded, so the empty check in attemptLogin
     * still reports the missing field.
     */
    protected void loginWithInput() {
        String encodedPassword = TextUtils.isEmpty(getPassword()) ? "" : Sha1Util.sha1(getPassword());
        attemptLogin(getUsername(), encodedPassword);
        AnalyticsDispatcher.getInstance().trackEvent("Login");
    }

    /**
     * Validates the input, locks it and clears any error before choosing a path. If an account is
     * stored under a different username (compared ignoring case, against the username field rather
     * than the parameter), no sign-in is made here: onLoginStarted runs, the stored account is
     * cleared and the inputs stay locked. Otherwise the given credentials, already encoded, go to
     * authenticate.
     */
    protected void attemptLogin(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showError(getString(R.string.msg_enter_name_and_pass));
        } else {
            lockInputs();
            hideError();

            AccountHelper accountHelper = ((AccountHelperProvider)getApplicationContext()).getAccountHelper();
            if (accountHelper.hasAccount() && !getUsername().equalsIgnoreCase(accountHelper.getUsername())) {
                onLoginStarted();
                accountHelper.clear();
            }
            else {
                // Log the user in.
                authenticate(username, password);
            }
        }
    }

    /**
     * Unlike loginWithInput, this neither checks for an empty password nor validates the input
     * before calling authenticate.
     */
    protected void performLogin() {
        String encodedPassword = Sha1Util.sha1(getPassword());
        authenticate(getUsername(), encodedPassword);
    }

    /**
     * The api call runs on the io scheduler and its outcome is delivered on the main thread,
     * because both handlers change views.
     */
    protected void authenticate(String username, String password) {
        // Log the user in.
        ((ApiProvider)getApplicationContext()).getApi().signIn(username, password, autoLogin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAuthSuccess, this::handleAuthError);
    }

    /**
     * Stores the username under last_username before logging in, so onCreate can prefill the field
     * next time even if this login fails.
     */
    final void onLoginPressed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putString("last_username", getUsername()).apply();

        loginWithInput();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        passwordChanged = false;

        usernameField = findViewById(R.id.usernameField);
        usernameField.setText(prefs.getString("last_username", ""));
        passwordField = findViewById(R.id.passwordField);
        // Done on the password field acts like the login button; returning true consumes the
        // action even while busy.
        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Ignore input while a login is in progress.
                if (!busy) {
                    onLoginPressed();
                }
                return true;
            }
            return false;
        });

        Button button = findViewById(R.id.buttonLogin);
        button.setOnClickListener(view -> {
            // Ignore clicks while a login is in progress.
            if (!busy) {
                onLoginPressed();
            }
        });

        testSwitch = findViewById(R.id.switchTest);
        testSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onTestModeChanged(isChecked));

        fieldsContainer = findViewById(R.id.fieldsContainer);
        // The activity opens in the loading view, with the fields hidden, the logo lowered and
        // screen set to SCREEN_LOADING.
        fieldsContainer.setVisibility(View.INVISIBLE);

        errorView = findViewById(R.id.textViewErrorMessage);
        errorView.setVisibility(View.INVISIBLE);

        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int textFieldHeight = getResources().getDimensionPixelSize(R.dimen.login_activity_text_field_height);
        // Example: a 1920 px screen with a 72 px status bar and 120 px text fields leaves 1920 -
        // 72 - 480 = 1368 px, so the logo drops 1368 / 3 = 456 px.
        int heightSum = 4 * textFieldHeight;
        int availableHeight = (metrics.heightPixels - getStatusBarHeight()) - heightSum;
        logoOffset = availableHeight / 3;

        logoView = findViewById(R.id.imageViewLogo);
        logoView.setTranslationY(logoOffset);

        // Must come after the view lookups and the logoOffset calculation, because the animators
        // capture both when they are built.
        createAnimations();
        screen = ScreenState.SCREEN_LOADING;
    }

    public String getUsername() {
        return usernameField.getText().toString();
    }

    public String getPassword() {
        return passwordField.getText().toString();
    }

    /**
     * Disables both fields and shows the spinner; setting busy blocks the press handlers.
     */
    public void lockInputs() {
        busy = true;

        usernameField.setEnabled(false);
        usernameField.setFocusable(false);
        passwordField.setEnabled(false);
        passwordField.setFocusable(false);

        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * setFocusable(false) in lockInputs also clears touch-mode focusability, so that is restored
     * here or the fields would not take taps.
     */
    public void unlockInputs() {
        busy = false;

        usernameField.setEnabled(true);
        usernameField.setFocusableInTouchMode(true);
        usernameField.setFocusable(true);
        passwordField.setEnabled(true);
        passwordField.setFocusableInTouchMode(true);
        passwordField.setFocusable(true);

        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Any error returns the user to the login view with the inputs unlocked. setListener(null)
     * drops the end listener that hideError may have left on the view's animator, which would
     * otherwise blank and hide the message when this bounce-in ends.
     */
    public void showError(String message) {
        showLoginScreen();
        unlockInputs();

        errorView.animate().cancel();
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
        errorView.setAlpha(0);
        errorView.setScaleX(0.7f);
        errorView.setScaleY(0.7f);
        errorView.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(300).setListener(null).setInterpolator(new BounceInterpolator()).withLayer().start();
    }

    public void hideError() {
        // Only a visible error is faded out; its text is cleared and the view hidden once the 300
        // ms fade ends.
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.animate().cancel();
            errorView.animate().alpha(0).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer()
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator popUpAnimator) {
                            errorView.setText("");
                            errorView.setVisibility(View.INVISIBLE);
                        }
                    })
                    .start();
        }
    }

    /**
     * Does nothing if the loading view is already showing; otherwise runs the loading set, closes
     * the keyboard and records the screen for analytics.
     */
    public void showLoadingScreen() {
        if (screen.equals(ScreenState.SCREEN_LOADING))
            return;

        showLoadingAnimator.start();
        hideKeyboard();

        screen = ScreenState.SCREEN_LOADING;
        AnalyticsDispatcher.getInstance().trackScreen("Loading");
    }

    /**
     * Does nothing if the login view is already showing, which matters because showError calls
     * this for every error.
     */
    public void showLoginScreen() {
        if (screen.equals(ScreenState.SCREEN_LOGIN))
            return;

        showLoginAnimator.start();
        screen = ScreenState.SCREEN_LOGIN;

        AnalyticsDispatcher.getInstance().trackScreen("Login");
    }

    public void setVersion(String version) {
        ((TextView) findViewById(R.id.textViewVersion)).setText(version);
    }

    /**
     * GONE takes the container out of the layout rather than only hiding it.
     */
    public void setSwitchTestVisible(boolean visible) {
        View container = findViewById(R.id.switchTestContainer);
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fieldsContainer.getWindowToken(), 0);
    }

    /**
     * Looks up the platform's status_bar_height dimension and returns 0 when the resource is not
     * found, which makes the available height in onCreate slightly larger.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Builds two animator sets that undo each other, and each cancels the other when it starts, so
     * a switch in mid-animation never leaves both running on the same views. Loading: the fields
     * fade out over 300 ms and the logo drops from 0 to logoOffset over 1500 ms, starting 120 ms
     * later. Login: the logo rises over 1500 ms and the fields fade in from the 300 ms mark.
     */
    private void createAnimations() {
        ObjectAnimator logoDownAnimator = ObjectAnimator.ofFloat(logoView, "translationY", 0, logoOffset);
        logoDownAnimator.setDuration(1500);
        logoDownAnimator.setInterpolator(new DecelerateInterpolator(3f));

        ObjectAnimator fieldsFadeOutAnimator = ObjectAnimator.ofFloat(fieldsContainer, "alpha", 1f, 0f);
        fieldsFadeOutAnimator.setDuration(300);
        fieldsFadeOutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        fieldsFadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // showLoginAnimator is assigned further down; this listener only runs after both
                // sets exist.
                showLoginAnimator.cancel();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes only after the fade, so the fields fade out smoothly and then
                // the spinner takes their place.
                fieldsContainer.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        showLoadingAnimator = new AnimatorSet();
        showLoadingAnimator.play(fieldsFadeOutAnimator);
        showLoadingAnimator.play(logoDownAnimator).after(120);

        ObjectAnimator logoUpAnimator = ObjectAnimator.ofFloat(logoView, "translationY", logoOffset, 0);
        logoUpAnimator.setDuration(1500);
        logoUpAnimator.setInterpolator(new DecelerateInterpolator(3f));
        logoUpAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                showLoadingAnimator.cancel();
                // The fields become visible at alpha 0, so the fade-in that starts 300 ms later
                // begins from fully transparent.
                fieldsContainer.setAlpha(0);
                fieldsContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        ObjectAnimator fieldsFadeInAnimator = ObjectAnimator.ofFloat(fieldsContainer, "alpha", 0f, 1f);
        fieldsFadeInAnimator.setDuration(300);
        fieldsFadeInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        showLoginAnimator = new AnimatorSet();
        showLoginAnimator.play(logoUpAnimator);
        showLoginAnimator.play(fieldsFadeInAnimator).after(300);
    }

    /**
     * Switches to the loading view first, then lets the subclass continue.
     */
    private void onAuthSuccess() {
        log.info("Authentication successful");

        showLoadingScreen();
        onLoginRequested();
    }

    /**
     * Every branch ends with an error shown and the inputs unlocked, or with
     * ChangePasswordActivity opened under request code 0; in that case the inputs stay locked
     * until onActivityResult.
     */
    private void handleAuthError(Throwable error) {
        log.error("Failed to authenticate\n{}", error.toString());

        if (error instanceof ErrorCodeException) {
            ErrorCodeException ex = (ErrorCodeException) error;
            // Only code 401 is reported as wrong credentials; every other code gets the connection
            // message.
            if (ex.getCode() != 401) {
                // Couldn't login for some reason other than bad credentials.
                showError(getString(R.string.msg_unable_to_connect));
            } else {
                // Username or password is incorrect.
                showError(getString(R.string.msg_invalid_username_or_password));
            }
        } else if (error instanceof NotNowOptionException) {
            // Password change request.
            NotNowOptionException ex = (NotNowOptionException) error;
            // The not-now flag is passed on so the change screen decides whether to offer its skip
            // button; its reply arrives in onActivityResult.
            Intent intent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
            intent.putExtra("username", getUsername());
            intent.putExtra("message", error.getMessage());
            intent.putExtra("enabled_not_now_option", ex.getShowNotNowOption());
            startActivityForResult(intent, 0);
        } else {
            // Unknown error.
            showError(getString(R.string.msg_unable_to_connect));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // passwordChanged is set for any reply to request 0, including a cancellation.
        if (requestCode == 0) {
            // User responded to change password request.
            passwordChanged = true;
            AccountHelper accountHelper = ((AccountHelperProvider)getApplicationContext()).getAccountHelper();
            // Result codes other than OK, CANCELED and 3 are not handled here, so the inputs stay
            // as they were.
            switch (resultCode) {
                case RESULT_OK:
                    // Password changed. Attempt to login with new password.
                    authenticate(accountHelper.getUsername(), accountHelper.getPassword());
                    break;
                case RESULT_CANCELED:
                case 3:
                    // A cancel without the not-now extra, including one with no data Intent,
                    // counts as backing out.
                    boolean notNow = data != null && data.getBooleanExtra("enabled_not_now_option", false);
                    if (notNow) {
                        // User chose not to change password for now.
                        // Try to log in with old password anyway.
                        String username;
                        String password;
                        // The stored account's credentials are used when present; the typed
                        // password is encoded only when no account is stored.
                        if (accountHelper.hasAccount()) {
                            username = accountHelper.getUsername();
                            password = accountHelper.getPassword();
                        } else {
                            username = getUsername();
                            password = Sha1Util.sha1(getPassword());
                        }

                        // From here on, autoLogin stays true for every later signIn from this
                        // activity.
                        autoLogin = true;
                        attemptLogin(username, password);
                    } else {
                        // User backed out of forced password change.
                        showLoginScreen();
                        unlockInputs();
                    }
                    break;
            }
        }
    }
}
