/*
 * Handles a favorite toggle for one user. The ID is first added to or removed from the favorites
 * stored by SettingsManager. The same change is then sent to FaxApi on the io scheduler under the
 * user ID loaded from settings. Server outcomes are only logged, so a failed request leaves the
 * local change in place.
 */
package com.elromex.starfax.ui.contacts;

import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starcommon.ui.widget.ResultCallback;
import com.elromex.starfax.api.FaxApi;

import java.util.Collections;

final class FavoriteSelectionListener implements ResultCallback<Integer> {

    private final ContactsFragment fragment;

    private FavoriteSelectionListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    public static ResultCallback<Integer> create(ContactsFragment fragment) {
        return new FavoriteSelectionListener(fragment);
    }

    @Override
    public void onResult(boolean isChecked, Integer selectedUserId) {

        ContactsFragment.LOG.info("setOnUserFavoriteSelectListener selected: {}, userId: {}", isChecked, selectedUserId);
        SettingsManager settingsManager = new SettingsManager(fragment.getContext());
        // This is the owner of the favorites list, distinct from selectedUserId, which is the
        // contact being toggled.
        int userId = settingsManager.loadSettings().getUserID();

        if (isChecked) {
            settingsManager.addFavoriteUserId(selectedUserId);

            // The single ID is wrapped in a one-element list, the form the batch API call takes.
            FaxApi.getInstance(fragment.getContext()).addFavorites(userId, Collections.singletonList(selectedUserId))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(PutFavoriteSuccessAction.getInstance(), PutFavoriteErrorConsumer.getInstance());
        } else {
            settingsManager.removeFavoriteUserId(selectedUserId);

            FaxApi.getInstance(fragment.getContext()).removeFavorites(userId, Collections.singletonList(selectedUserId))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(RemoveFavoriteUserSuccessAction.getInstance(), RemoveFavoriteUserErrorConsumer.getInstance());
        }
    }

}
