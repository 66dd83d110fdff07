package com.elromex.starfax.ui.sendfax;

/**
 * Stateless success callback shared by every forward request.
 */
final class ForwardSuccessAction implements b.b.d.a_2 {
    private static final ForwardSuccessAction instance = new ForwardSuccessAction();

    private ForwardSuccessAction() {
    }

    public static b.b.d.a_2 getInstance() {
        return instance;
    }

    @Override
    public void a() {
        ForwardFaxFragment.logger.info("Forward fax successfully");
    }
}
