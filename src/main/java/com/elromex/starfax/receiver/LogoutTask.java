/*
 * Wraps a LogoutReceiver and a Context in a Runnable whose run calls deleteAccountData, so that
 * blocking cleanup can run on its own thread.
 */
package com.elromex.starfax.receiver;

import android.content.Context;

final class LogoutTask implements Runnable {
	private final LogoutReceiver receiver;
	private final Context context;

	private LogoutTask(final LogoutReceiver receiver, final Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	public static Runnable create(final LogoutReceiver receiver, final Context context) {
		return new LogoutTask(receiver, context);
	}

	@Override
	public void run() {
		receiver.deleteAccountData(context);
	}
}
