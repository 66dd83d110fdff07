/*
 * Removes every user selected on the contacts list page from favorites, first in the settings
 * stored by SettingsManager and then on the server through FaxApi on the io scheduler.
 */
package com.elromex.starfax.ui.contacts;

import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starcommon.ui.pager.pages.ContactsListPage;
import com.elromex.starfax.api.FaxApi;

import java.util.List;

final class RemoveFavoritesListener implements ContactsListPage.SelectionListener {

    private final ContactsFragment fragment;

    private RemoveFavoritesListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    public static ContactsListPage.SelectionListener create(ContactsFragment fragment) {
        return new RemoveFavoritesListener(fragment);
    }

    @Override
    public void onUsersSelected(List ids) {
        SettingsManager settingsManager = new SettingsManager(fragment.getContext());
        // Local settings are updated before the request is sent and are not restored if the
        // request fails; the outcome is only logged.
        settingsManager.removeFavoriteUserIds(ids);

        int userId = settingsManager.loadSettings().getUserID();
        FaxApi.getInstance(fragment.getContext()).removeFavorites(userId, ids)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(RemoveFavoriteListSuccessAction.getInstance(), RemoveFavoriteListErrorConsumer.getInstance());
    }
}
