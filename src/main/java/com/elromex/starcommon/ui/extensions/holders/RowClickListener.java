/*
 * When the row is clicked, passes the number of the holder's bound model to the holder's callback;
 * with no callback set, clicks do nothing.
 */
package com.elromex.starcommon.ui.extensions.holders;

import android.view.View;

final class RowClickListener implements View.OnClickListener {
	private final ExtensionHolder holder;

	private RowClickListener(ExtensionHolder holder) {
		this.holder = holder;
	}

	public static View.OnClickListener create(ExtensionHolder holder) {
		return new RowClickListener(holder);
	}

	@Override
	public void onClick(View v) {
		if (holder.listener != null) {
			holder.listener.accept(holder.model.getNumber());
		}
	}
}
