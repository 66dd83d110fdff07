/*
 * Shared stateless error callback for the device-unregister request that logs the failure through
 * FcmRegistrar's logger.
 */
package com.elromex.starfax.fcm;

import io.reactivex.functions.Consumer;

final class ApnsErrorConsumer implements Consumer<Throwable> {

    private static final ApnsErrorConsumer INSTANCE = new ApnsErrorConsumer();

    private ApnsErrorConsumer() {
    }

    public static Consumer<Throwable> get() {
        return INSTANCE;
    }

    @Override
    public void accept(Throwable t) {
        FcmRegistrar.log.error("Failed to unregister APNs\n", t);
    }
}
