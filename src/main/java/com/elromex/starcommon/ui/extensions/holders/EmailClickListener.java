/*
 * When clicked, opens a chooser for a compose-email action addressed to the text currently shown
 * in the holder's title view, then records an Email analytics event.
 */
package com.elromex.starcommon.ui.extensions.holders;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elromex.starcommon.analytics.AnalyticsDispatcher;

final class EmailClickListener implements View.OnClickListener {
	private final EmailHolder holder;

	private EmailClickListener(EmailHolder holder) {
		this.holder = holder;
	}

	public static View.OnClickListener create(EmailHolder holder) {
		return new EmailClickListener(holder);
	}

	@Override
	public void onClick(View v) {

		// The mailto address is read from the displayed text at click time, so it follows whatever
		// bindText last set.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
				holder.titleView.getText().toString(), null));
		v.getContext().startActivity(Intent.createChooser(emailIntent, "Send email..."));
		AnalyticsDispatcher.getInstance().trackEvent("Email");
	}
}
