/*
 * Forwards each click on the view it is attached to into AddressViewHolder.handleClick, passing
 * along the holder it was created with and the clicked view.
 */
package com.elromex.starcommon.ui.extensions.holders;

import android.view.View;

final class CallClickListener implements View.OnClickListener {
	private final AddressViewHolder holder;

	private CallClickListener(AddressViewHolder holder) {
		this.holder = holder;
	}

	public static View.OnClickListener create(AddressViewHolder holder) {
		return new CallClickListener(holder);
	}

	@Override
	public void onClick(View v) {
		AddressViewHolder.handleClick(holder, v);
	}
}
