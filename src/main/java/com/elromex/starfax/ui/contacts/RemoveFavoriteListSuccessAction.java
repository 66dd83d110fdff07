package com.elromex.starfax.ui.contacts;

import b.b.d.a_2;

/**
 * Logs a successful removal of a list of favorites.
 */
final class RemoveFavoriteListSuccessAction implements a_2 {

    private static final RemoveFavoriteListSuccessAction INSTANCE
            = new RemoveFavoriteListSuccessAction();

    private RemoveFavoriteListSuccessAction() {
    }

    public static a_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void a() {
        // Only logs; nothing else depends on this callback.
        ContactsFragment.LOG.info("Remove favorite user IDs successfully");
    }
}
