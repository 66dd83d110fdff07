package com.elromex.starfax.fcm;

/**
 * A shared, stateless callback that logs a successful device unregistration.
 */
final class ApnsSuccessAction implements b.b.d.Action {

    private static final ApnsSuccessAction INSTANCE = new ApnsSuccessAction();

    private ApnsSuccessAction() {
    }

    public static b.b.d.Action get() {
        return INSTANCE;
    }

    @Override
    public void run() {
        FcmRegistrar.log.info("APNs successfully unregistered");
    }
}
