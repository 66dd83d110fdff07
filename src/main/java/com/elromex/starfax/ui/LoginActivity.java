/*
 * Runs the login screen on top of BaseLoginActivity and starts the app's data syncs once login is
 * requested. onCreate authenticates at once with stored credentials, or otherwise posts the first
 * login step after 300 ms on the main-thread handler. onLoginRequested posts the second step, asks
 * the sync framework for immediate settings, contacts and faxes syncs on the stored account, and
 * then registers for FCM. The three receivers only log sync completions and stay registered
 * between onStart and onStop. handleIntent forwards the launching intent to MainActivity and
 * closes this screen.
 */
package com.elromex.starfax.ui;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.elromex.starcommon.contacts.ContactsProvider;
import com.elromex.starcommon.settings.SettingsProvider;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.ui.BaseLoginActivity;
import com.elromex.starfax.R;
import com.elromex.starfax.account.AccountSettings;
import com.elromex.starfax.faxes.FaxesProvider;
import com.elromex.starfax.fcm.FcmRegistrar;
import com.elromex.starfax.util.AppInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginActivity extends BaseLoginActivity {

	private final static Logger logger = LoggerFactory.getLogger(LoginActivity.class);

	/**
	 * Created with the activity on the main thread, so runnables posted here run on that thread's
	 * looper.
	 */
	private final Handler handler = new Handler();
	private final BroadcastReceiver faxSyncReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			logger.info("Action sync faxes completed");
		}
	};

	private final BroadcastReceiver contactsSyncReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			logger.info("Action sync contacts completed");
		}
	};

	private final BroadcastReceiver settingsSyncReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			logger.info("Action sync settings completed");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logger.info(AppInfo.getDeviceInfo());

		// Cleared on each creation of the screen.
		passwordChanged = false;

		// The test-mode switch stays hidden; onTestModeChanged stores its value whenever it
		// changes.
		setSwitchTestVisible(false);
		setVersion(AppInfo.getVersion());

		final TextView copyright = (TextView) findViewById(R.id.textViewCopyright);

		copyright.setText(AppInfo.getCopyright(this));

		final AccountSettings settings = new AccountSettings(getApplicationContext());

		// With saved credentials, the login form is skipped and authentication starts at once.
		if (settings.hasCredentials()) {
			authenticate(settings.getUsername(), settings.getPassword());
		} else {
			handler.postDelayed(LoginStepOneRunnable.create(this), 300);
		}
	}

	@Override
	protected void onTestModeChanged(boolean isTestMode) {
		final SettingsStore settingsStore = new SettingsStore(this);

		settingsStore.setBoolean("IsTestEnabled", isTestMode, "default");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Local broadcasts only reach receivers in this process, and pairing these with onStop
		// keeps them registered only while the screen is started.
		LocalBroadcastManager.getInstance(this).registerReceiver(faxSyncReceiver, new IntentFilter("com.elromex.starfax.syncadapters.ACTION_FAXES_SYNC_COMPLETED"));
		LocalBroadcastManager.getInstance(this).registerReceiver(contactsSyncReceiver, new IntentFilter("com.elromex.starfax.syncadapters.ACTION_CONTACTS_SYNC_COMPLETED"));
		LocalBroadcastManager.getInstance(this).registerReceiver(settingsSyncReceiver, new IntentFilter("com.elromex.starcommon.syncadapters.ACTION_SETTINGS_SYNC_COMPLETED"));
	}

	@Override
	protected void onStop() {
		super.onStop();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsSyncReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(contactsSyncReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(faxSyncReceiver);
	}

	@Override
	protected void onLoginRequested() {
		// The step runs on the handler after this method returns, while the sync requests below
		// are made synchronously.
		handler.post(LoginStepTwoRunnable.create(this));

		syncSettings();
		syncContacts();
		syncFaxes();
		registerFcm();
	}

	@Override
	protected void onLoginStarted() {
		// A new one-shot receiver is registered on each call; it unregisters itself on the first
		// logout-completed broadcast, so performLogin runs once for each start of login.
		LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(this);

				performLogin();
			}
		}, new IntentFilter("com.elromex.starfax.receiver.ACTION_LOGOUT_COMPLETED"));
	}

	private void syncContacts() {

		final AccountSettings accountSettings = new AccountSettings(this);

		final Account account = accountSettings.getAccount();

		// Without an account nothing is synced and the failure is only logged; the settings and
		// faxes methods follow the same pattern.
		if (account != null) {
			final Bundle settingsBundle = new Bundle();
			// MANUAL lets the request run even when automatic sync is off, and EXPEDITED asks for
			// it to run ahead of other syncs.
			settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			ContentResolver.requestSync(account, ContactsProvider.getAuthority(), settingsBundle);
		} else {
			logger.error("Can't sync Contacts. No account");
		}
	}

	private void syncSettings() {
		final AccountSettings accountSettings = new AccountSettings(this);

		final Account account = accountSettings.getAccount();

		if (account != null) {
			final Bundle settingsBundle = new Bundle();
			settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			ContentResolver.requestSync(account, SettingsProvider.getAuthority(), settingsBundle);
		} else {
			logger.error("Can't sync Settings. No account");
		}
	}

	private void registerFcm() {
		FcmRegistrar.register(getApplicationContext());
	}

	private void syncFaxes() {
		final AccountSettings accountSettings = new AccountSettings(this);

		final Account account = accountSettings.getAccount();

		if (account != null) {
			final Bundle settingsBundle = new Bundle();
			settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			ContentResolver.requestSync(account, FaxesProvider.getAuthority(), settingsBundle);
		} else {
			logger.error("Can't sync Faxes. No account");
		}
	}

	final void handleIntent() {

		final Intent intent = getIntent();
		final String action = intent.getAction();

		// The intent keeps its action and extras but now targets MainActivity, so a shared item
		// reaches it unchanged.
		intent.setClass(getApplicationContext(), MainActivity.class);

		// Only single and multiple sends forward the original intent; any other action, or none,
		// opens MainActivity plainly.
		if (!TextUtils.isEmpty(action)) {
			switch (action) {
			case Intent.ACTION_SEND:
				startActivity(intent);
				break;

			case Intent.ACTION_SEND_MULTIPLE:
				startActivity(intent);
				break;

			default:
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				break;
			}
		} else {
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
		}

		// This screen is finished in every case once MainActivity has been started.
		finish();
	}
}
