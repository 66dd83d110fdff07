/*
 * Shared stateless success callback for the device-unregister request that logs completion through
 * FcmRegistrar's logger.
 */
package com.elromex.starfax.fcm;

final class ApnsSuccessAction implements io.reactivex.functions.Action {

    private static final ApnsSuccessAction INSTANCE = new ApnsSuccessAction();

    private ApnsSuccessAction() {
    }

    public static io.reactivex.functions.Action get() {
        return INSTANCE;
    }

    @Override
    public void run() {
        FcmRegistrar.log.info("APNs successfully unregistered");
    }
}
