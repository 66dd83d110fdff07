/*
 * Logs that a bulk favorites removal finished; RemoveFavoritesListener uses this single stateless
 * instance as the success callback of its removal request.
 */
package com.elromex.starfax.ui.contacts;

import io.reactivex.functions.Action;

final class RemoveFavoriteListSuccessAction implements Action {

    private static final RemoveFavoriteListSuccessAction INSTANCE
            = new RemoveFavoriteListSuccessAction();

    private RemoveFavoriteListSuccessAction() {
    }

    public static Action getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        ContactsFragment.LOG.info("Remove favorite user IDs successfully");
    }
}
