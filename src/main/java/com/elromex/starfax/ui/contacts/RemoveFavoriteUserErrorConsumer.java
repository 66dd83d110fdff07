/*
 * Logs a failed removal of a single favorite user; FavoriteSelectionListener passes this shared
 * instance as the error callback when a favorite is unchecked.
 */
package com.elromex.starfax.ui.contacts;

import io.reactivex.functions.Consumer;

final class RemoveFavoriteUserErrorConsumer implements Consumer<Throwable> {

    private static final RemoveFavoriteUserErrorConsumer INSTANCE
            = new RemoveFavoriteUserErrorConsumer();

    private RemoveFavoriteUserErrorConsumer() {
    }

    public static Consumer<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Throwable throwable) {
        ContactsFragment.LOG.error("Failed to remove favorite user ids\n", throwable);
    }
}
