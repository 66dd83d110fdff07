/*
 * A list row holder that shows one email address in its title view; clicking the row goes to
 * EmailClickListener, which reads that title back to address the email.
 */
package com.elromex.starcommon.ui.extensions.holders;

import android.view.View;
import android.widget.TextView;

import com.elromex.starcommon.R;
import com.elromex.starcommon.ui.sticky.SectionViewHolder;

public class EmailHolder extends SectionViewHolder {
	/**
	 * Package-visible so EmailClickListener can read the shown address.
	 */
	TextView titleView;

	public EmailHolder(View itemView) {
		super(itemView);
		titleView = (TextView) itemView.findViewById(R.id.title);
		itemView.setOnClickListener(EmailClickListener.create(this));
	}


	public void bindText(String text) {
		titleView.setText(text);
	}
}
