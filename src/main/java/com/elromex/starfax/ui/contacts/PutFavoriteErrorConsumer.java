package com.elromex.starfax.ui.contacts;

import b.b.d.f;

/**
 * Logs a failed server add of a favorite.
 */
final class PutFavoriteErrorConsumer implements f {

    private static final PutFavoriteErrorConsumer INSTANCE = new PutFavoriteErrorConsumer();

    private PutFavoriteErrorConsumer() {
    }

    public static f getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(Object throwable) {
        // The local favorite stays added even when this error is logged.
        ContactsFragment.LOG.error("Failed to put favorite user ids\n", (Throwable) throwable);
    }
}
