package com.elromex.starcommon.ui.extensions.holders;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.elromex.starcommon.R;
import com.elromex.starcommon.ui.sticky.SectionViewHolder;

/**
 * Row holder showing a postal address; tapping it offers the map apps to show that address.
 */
public class AddressViewHolder extends SectionViewHolder {
	TextView titleView;

	public AddressViewHolder(View itemView) {
		super(itemView);
		titleView = (TextView) itemView.findViewById(R.id.title);
		itemView.setOnClickListener(CallClickListener.create(this));
	}

	public void bindText(String text) {
		// This text is also the address a tap sends to the map.
		titleView.setText(text);
	}

	/**
	 * The address is read back from the title view, so it is the text last given to bindText.
	 */
	static void handleClick(AddressViewHolder holder, View v) {
		// Coordinates 0,0 with a q query ask the map app to search the text; "1 Main St" becomes
		// "geo:0,0?q=1%20Main%20St".
		Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(holder.titleView.getText().toString()));
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
		// Wrapping in a chooser lets the user pick a map app, and shows a message when there is none.
		v.getContext().startActivity(Intent.createChooser(mapIntent, "Show address..."));
	}
}
