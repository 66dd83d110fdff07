/*
 * Logs completion of an add-favorites request; FavoriteSelectionListener subscribes with this
 * single shared, stateless instance as its success callback.
 */
package com.elromex.starfax.ui.contacts;

import io.reactivex.functions.Action;

final class PutFavoriteSuccessAction implements Action {

    private static final PutFavoriteSuccessAction INSTANCE = new PutFavoriteSuccessAction();

    private PutFavoriteSuccessAction() {
    }

    public static Action getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        ContactsFragment.LOG.info("Put favorite user IDs successfully");
    }
}
