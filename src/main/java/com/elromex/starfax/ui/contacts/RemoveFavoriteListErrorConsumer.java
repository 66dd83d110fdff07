/*
 * Logs a failed bulk removal of favorites; RemoveFavoritesListener passes this shared instance as
 * the error callback when several selected users are removed at once.
 */
package com.elromex.starfax.ui.contacts;

import io.reactivex.functions.Consumer;

final class RemoveFavoriteListErrorConsumer implements Consumer<Throwable> {

    private static final RemoveFavoriteListErrorConsumer INSTANCE
            = new RemoveFavoriteListErrorConsumer();

    private RemoveFavoriteListErrorConsumer() {
    }

    public static Consumer<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Throwable throwable) {
        ContactsFragment.LOG.error("Failed to remove favorite user ids\n", throwable);
    }
}
