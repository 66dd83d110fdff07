package com.elromex.starfax.ui.contacts;

import io.reactivex.functions.Consumer;

/**
 * Logs a failed removal of a list of favorites.
 */
final class RemoveFavoriteListErrorConsumer implements Consumer {

    private static final RemoveFavoriteListErrorConsumer INSTANCE
            = new RemoveFavoriteListErrorConsumer();

    private RemoveFavoriteListErrorConsumer() {
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object throwable) {
        // The value must be a Throwable, since it is cast for the log call.
        ContactsFragment.LOG.error("Failed to remove favorite user ids\n", (Throwable) throwable);
    }
}
