package com.elromex.starfax.ui.sendfax;

/**
 * Stateless error callback shared by every forward request; the cause is logged and not rethrown.
 */
final class ForwardErrorConsumer implements io.reactivex.functions.Consumer {
    private static final ForwardErrorConsumer instance = new ForwardErrorConsumer();

    private ForwardErrorConsumer() {
    }

    public static io.reactivex.functions.Consumer getInstance() {
        return instance;
    }

    @Override
    public void accept(Object throwable) {
        ForwardFaxFragment.logger.error("Failed to forward fax\n", (Throwable) throwable);
    }
}
