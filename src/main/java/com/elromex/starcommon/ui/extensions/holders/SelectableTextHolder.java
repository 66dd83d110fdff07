/*
 * A list row holder that shows a number parsed through the dial plan; clicking the row passes the
 * displayed text to the selection callback through SelectableTextClickListener.
 */
package com.elromex.starcommon.ui.extensions.holders;

import android.view.View;
import android.widget.TextView;

import com.elromex.starcommon.R;
import com.elromex.starcommon.ui.pager.ValueCallback;
import com.elromex.starcommon.ui.sticky.SectionViewHolder;
import com.elromex.starcommon.utils.dialplan.DialPlanProvider;
import com.elromex.starcommon.utils.dialplan.DialResult;

public class SelectableTextHolder extends SectionViewHolder {
	TextView titleView;
	/**
	 * Null until setSelectionListener is called; until then clicks only record analytics.
	 */
	ValueCallback<String> selectionListener;

	public SelectableTextHolder(View itemView) {
		super(itemView);
		titleView = (TextView) itemView.findViewById(R.id.title);
		itemView.setOnClickListener(SelectableTextClickListener.create(this));
	}

	public void bindText(String text) {
		// The raw text is parsed with the dial plan for this row's context, and only the resulting
		// number is shown. The click listener therefore later receives the parsed number rather
		// than the text passed in here.
		DialResult addressDetails = DialPlanProvider.get(itemView.getContext()).parse(text, false, true);

		String formattedNumber = addressDetails.getNumber();

		titleView.setText(formattedNumber);
	}

	public void setSelectionListener(ValueCallback<String> selectionListener) {
		this.selectionListener = selectionListener;
	}
}
