/*
 * Logs that a single favorite removal finished; FavoriteSelectionListener subscribes with this
 * shared stateless instance when a favorite is unchecked.
 */
package com.elromex.starfax.ui.contacts;

import io.reactivex.functions.Action;

final class RemoveFavoriteUserSuccessAction implements Action {

    private static final RemoveFavoriteUserSuccessAction INSTANCE
            = new RemoveFavoriteUserSuccessAction();

    private RemoveFavoriteUserSuccessAction() {
    }

    public static Action getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        ContactsFragment.LOG.info("Remove favorite user IDs successfully");
    }
}
