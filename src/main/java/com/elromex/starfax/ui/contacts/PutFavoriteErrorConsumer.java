/*
 * Logs a failed request to add favorite users; FavoriteSelectionListener uses this one stateless
 * shared instance as the error callback of its add-favorite subscription.
 */
package com.elromex.starfax.ui.contacts;

import io.reactivex.functions.Consumer;

final class PutFavoriteErrorConsumer implements Consumer<Throwable> {

    private static final PutFavoriteErrorConsumer INSTANCE = new PutFavoriteErrorConsumer();

    private PutFavoriteErrorConsumer() {
    }

    public static Consumer<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Throwable throwable) {
        ContactsFragment.LOG.error("Failed to put favorite user ids\n", throwable);
    }
}
