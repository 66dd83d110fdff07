package com.elromex.starfax.ui.contacts;

import b.b.d.f;

/**
 * Logs a failed removal of a list of favorites.
 */
final class RemoveFavoriteListErrorConsumer implements f {

    private static final RemoveFavoriteListErrorConsumer INSTANCE
            = new RemoveFavoriteListErrorConsumer();

    private RemoveFavoriteListErrorConsumer() {
    }

    public static f getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(Object throwable) {
        // The value must be a Throwable, since it is cast for the log call.
        ContactsFragment.LOG.error("Failed to remove favorite user ids\n", (Throwable) throwable);
    }
}
