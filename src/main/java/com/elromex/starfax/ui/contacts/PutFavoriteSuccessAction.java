package com.elromex.starfax.ui.contacts;

import b.b.d.a_2;

/**
 * Logs a successful server add of a favorite.
 */
final class PutFavoriteSuccessAction implements a_2 {

    private static final PutFavoriteSuccessAction INSTANCE = new PutFavoriteSuccessAction();

    private PutFavoriteSuccessAction() {
    }

    public static a_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void a() {
        // Only logs; local settings were already updated before the request.
        ContactsFragment.LOG.info("Put favorite user IDs successfully");
    }
}
