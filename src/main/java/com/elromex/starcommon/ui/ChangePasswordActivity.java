/*
 * Presents a forced or optional password change opened by BaseLoginActivity and reports the
 * outcome through the activity result. The Done key on the confirm field or the change button runs
 * attemptChange, which validates the three fields, locks them and calls submitChange. The api call
 * runs on the io scheduler; on success the encoded new password is saved and RESULT_OK is
 * returned, while on error the message is shown and the fields are unlocked. The submitting flag,
 * cleared when the call ends, prevents a second submission. Back does nothing, so the screen is
 * left only by success or by the optional not-now button.
 */
package com.elromex.starcommon.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elromex.starcommon.R;
import com.elromex.starcommon.account.AccountHelper;
import com.elromex.starcommon.account.AccountHelperProvider;
import com.elromex.starcommon.account.AccountTypes;
import com.elromex.starcommon.analytics.AnalyticsDispatcher;
import com.elromex.starcommon.api.ApiClient;
import com.elromex.starcommon.api.ApiProvider;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.ui.widget.CustomTextField;
import com.elromex.starcommon.utils.Sha1Util;

import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangePasswordActivity extends Activity {
    static final Logger log = LoggerFactory.getLogger(ChangePasswordActivity.class);

    /**
     * The base context, used for the settings store and for the account helper on success.
     */
    Context context;
    /**
     * True from a valid attemptChange until the api call ends; doFinally sets it back on the UI
     * thread.
     */
    boolean submitting;

    private CustomTextField confirmPasswordField;
    private CustomTextField currentPasswordField;
    private CustomTextField newPasswordField;
    private TextView messageView;
    private ProgressBar progressBar;
    private boolean showNotNowOption;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        context = getBaseContext();

        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra means the not-now option is not offered.
            showNotNowOption = intent.getBooleanExtra("enabled_not_now_option", false);
        }

        submitting = false;
        handler = new Handler();

        currentPasswordField = findViewById(R.id.currentPasswordField);
        newPasswordField = findViewById(R.id.newPasswordField);

        confirmPasswordField = findViewById(R.id.confirmPasswordField);
        confirmPasswordField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                attemptChange();
                return true;
            }
            return false;
        });

        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.INVISIBLE);

        messageView = findViewById(R.id.message);
        // Shows the message extra supplied by the caller.
        messageView.setText(getIntent().getStringExtra("message"));

        Button buttonNotNow = findViewById(R.id.buttonNotNow);
        Button buttonChange = findViewById(R.id.buttonChange);

        if (showNotNowOption) {
            // Not-now returns RESULT_CANCELED with enabled_not_now_option set, which the login
            // screen treats as a request to log in with the old password.
            buttonNotNow.setOnClickListener(v -> {
                AnalyticsDispatcher.getInstance().trackEvent("Later");

                Intent result = new Intent();
                result.putExtra("enabled_not_now_option", true);
                setResult(RESULT_CANCELED, result);
                finish();
            });
        } else {
            // With the other button gone, the change button's left margin is set to zero so it is
            // not pushed aside.
            buttonNotNow.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)buttonChange.getLayoutParams();
            params.leftMargin = 0;
        }

        buttonChange.setOnClickListener(v -> {
            AnalyticsDispatcher.getInstance().trackEvent("Change");

            attemptChange();
        });

        AnalyticsDispatcher.getInstance().trackScreen("Change Password");
    }

    protected void submitChange() {
        ApiClient api = ((ApiProvider)getApplicationContext()).getApi();
        String current = currentPasswordField.getText().toString();
        String newPass = newPasswordField.getText().toString();
        String username = ((AccountHelperProvider)getApplicationContext())
                .getAccountHelper()
                .getUsername();

        // User id read with the keys UserID and local, or 0 if there is none.
        int accountId = new SettingsStore(context).getInt("UserID", "local", 0);

        // Only the current password is encoded before sending; the new one goes as typed, and its
        // encoded form is what gets saved on success. No observeOn is applied, so the error path
        // posts its view updates to the main looper itself.
        api.changePassword(accountId, username, Sha1Util.sha1(current), newPass)
                .subscribeOn(Schedulers.io())
                .doFinally(() -> runOnUiThread(() -> submitting = false))
                .subscribe(() -> {
                    log.debug("Password changed successfully");

                    // Save the new password.
                    String sha1Password = Sha1Util.sha1(newPass);
                    // A new helper, built for the STARPHONE account type, stores the encoded new
                    // password; after RESULT_OK, BaseLoginActivity reads the credentials from its
                    // own helper.
                    AccountHelper accountHelper = new AccountHelper(context, AccountTypes.Type.STARPHONE.value, AccountTypes.Type.STARPHONE.value);
                    accountHelper.savePassword(sha1Password);

                    setResult(RESULT_OK);
                    finish();
                }, error -> new Handler(Looper.getMainLooper()).post(() -> {
                    showError(error.getMessage());
                    unlockFields();
                }));
    }

    @Override
    public void onBackPressed() {
        // Back button is disabled.
    }

    /**
     * Returns at once while a submission is running. Empty fields are checked before the match,
     * and either failure only sets the message and leaves the fields editable.
     */
    final void attemptChange() {
        if (submitting)
            return;

        String current = currentPasswordField.getText().toString();
        String newPass = newPasswordField.getText().toString();
        String confirm = confirmPasswordField.getText().toString();

        hideKeyboard();

        if (!TextUtils.isEmpty(current) && !TextUtils.isEmpty(newPass) && !TextUtils.isEmpty(confirm)) {
            if (newPass.equals(confirm)) {
                submitting = true;
                lockFields();
                submitChange();
            } else {
                messageView.setText(getString(R.string.msg_passwords_not_match));
            }
        } else {
            messageView.setText(getString(R.string.msg_fill_all_fields));
        }
    }

    public void showError(String message) {
        messageView.setText(message);
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Disables all three fields and shows the spinner while the request runs.
     */
    private void lockFields() {
        disableField(currentPasswordField);
        disableField(newPasswordField);
        disableField(confirmPasswordField);

        progressBar.setVisibility(View.VISIBLE);
    }

    final void unlockFields() {
        enableField(currentPasswordField);
        enableField(newPasswordField);
        enableField(confirmPasswordField);

        progressBar.setVisibility(View.INVISIBLE);
    }

    private void disableField(CustomTextField field) {
        field.setEnabled(false);
        field.setFocusable(false);
    }

    /**
     * setFocusable(false) in disableField also clears touch-mode focusability, so it is restored
     * here.
     */
    private void enableField(CustomTextField field) {
        field.setEnabled(true);
        field.setFocusable(true);
        field.setFocusableInTouchMode(true);
    }
}
