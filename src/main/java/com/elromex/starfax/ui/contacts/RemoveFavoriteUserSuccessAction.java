package com.elromex.starfax.ui.contacts;

import b.b.d.a_2;

/**
 * Logs a successful server removal of a single favorite.
 */
final class RemoveFavoriteUserSuccessAction implements a_2 {

    private static final RemoveFavoriteUserSuccessAction INSTANCE
            = new RemoveFavoriteUserSuccessAction();

    private RemoveFavoriteUserSuccessAction() {
    }

    public static a_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void a() {
        // Only logs; the local removal happened before the request.
        ContactsFragment.LOG.info("Remove favorite user IDs successfully");
    }
}
