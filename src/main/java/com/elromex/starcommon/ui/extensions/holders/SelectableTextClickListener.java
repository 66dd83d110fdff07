/*
 * When clicked, hands the text shown in the holder's title view to its selection callback if one
 * is set, then records a Did analytics event.
 */
package com.elromex.starcommon.ui.extensions.holders;

import android.view.View;

import com.elromex.starcommon.analytics.AnalyticsDispatcher;

final class SelectableTextClickListener implements View.OnClickListener {
	private final SelectableTextHolder holder;

	private SelectableTextClickListener(SelectableTextHolder holder) {
		this.holder = holder;
	}

	public static View.OnClickListener create(SelectableTextHolder holder) {
		return new SelectableTextClickListener(holder);
	}

	@Override
	public void onClick(View v) {
		if (holder.selectionListener != null) {
			holder.selectionListener.accept(holder.titleView.getText().toString());

		}
		// Tracked even when no callback is set.
		AnalyticsDispatcher.getInstance().trackEvent("Did");
	}
}
