/*
 * A shared, stateless RxJava error callback that logs a failed fax forward through
 * ForwardFaxFragment's logger, with its throwable. getInstance returns the single instance.
 */
package com.elromex.starfax.ui.sendfax;

final class ForwardErrorConsumer implements io.reactivex.functions.Consumer<Throwable> {
    private static final ForwardErrorConsumer instance = new ForwardErrorConsumer();

    private ForwardErrorConsumer() {
    }

    public static io.reactivex.functions.Consumer<Throwable> getInstance() {
        return instance;
    }

    @Override
    public void accept(Throwable throwable) {
        ForwardFaxFragment.logger.error("Failed to forward fax\n", throwable);
    }
}
