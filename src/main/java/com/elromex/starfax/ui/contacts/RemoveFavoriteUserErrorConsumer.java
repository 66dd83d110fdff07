package com.elromex.starfax.ui.contacts;

import b.b.d.f;

/**
 * Logs a failed server removal of a single favorite.
 */
final class RemoveFavoriteUserErrorConsumer implements f {

    private static final RemoveFavoriteUserErrorConsumer INSTANCE
            = new RemoveFavoriteUserErrorConsumer();

    private RemoveFavoriteUserErrorConsumer() {
    }

    public static f getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(Object throwable) {
        // The local removal is kept even when this error is logged.
        ContactsFragment.LOG.error("Failed to remove favorite user ids\n", (Throwable) throwable);
    }
}
