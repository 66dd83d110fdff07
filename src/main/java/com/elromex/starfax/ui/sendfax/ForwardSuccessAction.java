/*
 * A shared, stateless RxJava completion callback that logs a successful fax forward through
 * ForwardFaxFragment's logger. getInstance returns the single instance.
 */
package com.elromex.starfax.ui.sendfax;

final class ForwardSuccessAction implements io.reactivex.functions.Action {
    private static final ForwardSuccessAction instance = new ForwardSuccessAction();

    private ForwardSuccessAction() {
    }

    public static io.reactivex.functions.Action getInstance() {
        return instance;
    }

    @Override
    public void run() {
        ForwardFaxFragment.logger.info("Forward fax successfully");
    }
}
