/*
 * A list row holder for an extension, showing a name, a number, a phone status icon and a favorite
 * star. The bound DialResult and a string callback sit in package-visible fields.
 * FavoriteClickListener and RowClickListener are attached in the constructor and read those fields
 * on click. Both listeners read the number from model, so setModel must run before either the star
 * or the row is clicked.
 */
package com.elromex.starcommon.ui.extensions.holders;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elromex.starcommon.R;
import com.elromex.starcommon.fonticon.FontIconDrawable;
import com.elromex.starcommon.ui.pager.ValueCallback;
import com.elromex.starcommon.ui.sticky.SectionViewHolder;
import com.elromex.starcommon.ui.widget.ExtensionStatusIcon;
import com.elromex.starcommon.utils.dialplan.DialResult;

public class ExtensionHolder extends SectionViewHolder {
	ImageView favoritesIcon;
	/**
	 * The last bound result; its number is what both row clicks and favorite toggles act on.
	 */
	DialResult model;
	/**
	 * May be null, in which case RowClickListener ignores row clicks.
	 */
	ValueCallback<String> listener;
	private TextView nameView, extensionView;
	private ExtensionStatusIcon statusIcon;


	public ExtensionHolder(View view) {
		super(view);
		statusIcon = (ExtensionStatusIcon) view.findViewById(R.id.iconExtensionStatus);
		nameView = (TextView) view.findViewById(R.id.userName);
		extensionView = (TextView) view.findViewById(R.id.extension);
		favoritesIcon = (ImageView) view.findViewById(R.id.favoritesIcon);

		final Context context = view.getContext();
		FontIconDrawable icon = FontIconDrawable.create(context, R.string.fi_phone);
		// A color state list, so the phone icon's tint follows the view state rather than being
		// one fixed color.
		icon.setColor(ContextCompat.getColorStateList(context, R.color.extension_state_icon_colors));
		icon.setSize(context.getResources().getDimension(R.dimen.default_list_item_icon_size));
		statusIcon.setImageDrawable(icon);
		FontIconDrawable starIcon = FontIconDrawable.create(context, R.string.fi_star);
		// The star's color state list is what makes the activated flag from setFavorite and
		// FavoriteClickListener visible.
		starIcon.setColor(ContextCompat.getColorStateList(context, R.color.icon_favorites_state_colors));
		favoritesIcon.setImageDrawable(starIcon);


		favoritesIcon.setOnClickListener(FavoriteClickListener.create(this));
		view.setOnClickListener(RowClickListener.create(this));
	}

	public void setName(String name) {
		nameView.setText(name);
	}

	public void setModel(DialResult model) {
		this.model = model;
		extensionView.setText(model.getNumber());
	}

	/**
	 * Maps numeric state codes to icon states: 0 is registered, 100 busy, 200 dialing and 300
	 * ringing; any other value, such as -1 or 150, shows unregistered.
	 */
	public void setStatus(int state) {
		switch (state) {
			case 0:
				statusIcon.setExtensionStatus(ExtensionStatusIcon.ExtensionStatus.REGISTERED);
				break;
			case 100:
				statusIcon.setExtensionStatus(ExtensionStatusIcon.ExtensionStatus.BUSY);
				break;
			case 200:
				statusIcon.setExtensionStatus(ExtensionStatusIcon.ExtensionStatus.DIALING);
				break;
			case 300:
				statusIcon.setExtensionStatus(ExtensionStatusIcon.ExtensionStatus.RINGING);
				break;
			default:
				statusIcon.setExtensionStatus(ExtensionStatusIcon.ExtensionStatus.UNREGISTERED);
		}
	}

	public void setListener(ValueCallback<String> listener) {
		this.listener = listener;
	}

	public void setFavorite(boolean isFavorite) {
		favoritesIcon.setActivated(isFavorite);
	}

	/**
	 * Passing true sets the status icon to GONE, and passing false makes it VISIBLE.
	 */
	public void setStatusVisible(boolean visible) {
		statusIcon.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	/**
	 * Passing true sets the star to GONE, and passing false makes it VISIBLE.
	 */
	public void setFavoriteVisible(boolean visible) {
		favoritesIcon.setVisibility(visible ? View.GONE : View.VISIBLE);
	}
}
