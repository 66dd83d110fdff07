package com.elromex.starfax.ui.sendfax;

/**
 * Stateless error callback shared by every forward request; the cause is logged and not rethrown.
 */
final class ForwardErrorConsumer implements b.b.d.f {
    private static final ForwardErrorConsumer instance = new ForwardErrorConsumer();

    private ForwardErrorConsumer() {
    }

    public static b.b.d.f getInstance() {
        return instance;
    }

    @Override
    public void a(Object throwable) {
        ForwardFaxFragment.logger.error("Failed to forward fax\n", (Throwable) throwable);
    }
}
