/*
 * Reacts to the system broadcast that login accounts changed. When AccountSettings reports that no
 * account remains, it starts a new thread that runs LogoutTask, and that task calls back into
 * deleteAccountData. The cleanup clears settings, the fax database and the contact tables, deletes
 * the cache directory, and unregisters FCM. It then sends the local ACTION_LOGOUT_COMPLETED
 * broadcast, and because unregisterGcm blocks, that broadcast goes out only after unregistration
 * has been confirmed.
 */
package com.elromex.starfax.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starfax.account.AccountSettings;
import com.elromex.starfax.faxes.FaxDatabase;
import com.elromex.starfax.fcm.FcmRegistrar;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogoutReceiver extends BroadcastReceiver {
	private static final Logger logger = LoggerFactory.getLogger(LogoutReceiver.class);

	@Override
	public void onReceive(final Context context, final Intent intent) {
		logger.info("onReceive, intent: {}", intent);

		// Only the account-change action is handled, and any other action falls through and does
		// nothing.
		switch (intent.getAction()) {
			case "android.accounts.LOGIN_ACCOUNTS_CHANGED": {
				if(!new AccountSettings(context).hasAccount()) {
					// The cleanup runs off the receiver's thread because unregisterGcm can block
					// for a long time while it waits on a latch.
					new Thread(LogoutTask.create(this, context)).start();
				}
				break;
			}
		}
	}

	/**
	 * Package-private so that LogoutTask can call it. Each step runs in sequence on the calling
	 * thread.
	 */
	final void deleteAccountData(final Context context) {
		logger.info("performDeleteUserAccountData");

		final SettingsStore settingsStore = new SettingsStore(context);
		settingsStore.clearAll();
		final FaxDatabase faxDatabase = new FaxDatabase(context);
		faxDatabase.deleteAll();
		final ContactsDatabase contactsDatabase = new ContactsDatabase(context);
		contactsDatabase.deleteAllTables();
		// A failed cache delete is only logged, so the remaining steps still run.
		deleteCacheDirectory(context);
		unregisterGcm(context);
		logger.info("All data from account has been deleted");
		final Intent broadcastIntent = new Intent("com.elromex.starfax.receiver.ACTION_LOGOUT_COMPLETED");
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
	}

	private void deleteCacheDirectory(final Context context) {
		try {
			org.apache.commons.io.FileUtils.deleteDirectory(context.getCacheDir());
		} catch (IOException e) {
			logger.error("Failed to delete cache directory\n", e);
		}
	}

	// Blocks until the unregistration-complete broadcast arrives
	private void unregisterGcm(final Context context) {
		final CountDownLatch latch = new CountDownLatch(1);

		// The listener is registered before FcmRegistrar.unregister is called, so a completion
		// broadcast that arrives quickly cannot be missed.
		LocalBroadcastManager.getInstance(context).registerReceiver(
				new BroadcastReceiver() {
					@Override
					public void onReceive(final Context context, final Intent intent) {
						// The listener removes itself on the first broadcast, so it counts the
						// latch down exactly once.
						LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
						logger.info("GCM unregistered");
						latch.countDown();
					}
				},
				new IntentFilter("com.elromex.starfax.fcm.ACTION_UNREGISTRATION_COMPLETE")
		);

		FcmRegistrar.unregister(context);

		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
