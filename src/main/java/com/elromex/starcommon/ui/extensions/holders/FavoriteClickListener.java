/*
 * Toggles a row's favorite star and persists the change. The new activated state decides whether
 * the holder's number is inserted into or deleted from the contacts database favorites, and a
 * matching analytics event is sent. Either way, settings are then marked unsynced and a sync is
 * requested.
 */
package com.elromex.starcommon.ui.extensions.holders;

import android.view.View;

import com.elromex.starcommon.analytics.AnalyticsDispatcher;
import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starcommon.syncadapters.BaseSettingsSyncAdapter;

final class FavoriteClickListener implements View.OnClickListener {
	private final ExtensionHolder holder;

	private FavoriteClickListener(ExtensionHolder holder) {
		this.holder = holder;
	}

	public static View.OnClickListener create(ExtensionHolder holder) {
		return new FavoriteClickListener(holder);
	}

	@Override
	public void onClick(View view) {
		// The flip happens first, so the check below sees the new state: a star that was off is
		// now on, and its number gets inserted.
		holder.favoritesIcon.setActivated(!holder.favoritesIcon.isActivated());

		if (holder.favoritesIcon.isActivated()) {
			AnalyticsDispatcher.getInstance().trackEvent("Favorite");
			new ContactsDatabase(view.getContext()).insertFavorite(holder.model.getNumber());
		} else {
			AnalyticsDispatcher.getInstance().trackEvent("Unfavorite");
			new ContactsDatabase(view.getContext()).deleteFavorite(holder.model.getNumber());
		}
		// Runs after both branches, so adding and removing a favorite are each flagged for sync.
		SettingsManager.setSettingsSynced(view.getContext(), false);
		BaseSettingsSyncAdapter.requestSync(view.getContext());
	}
}
