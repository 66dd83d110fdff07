/*
 * Runnable built by create around a LoginActivity whose run calls that activity's handleIntent, so
 * the call can be handed to anything accepting a Runnable.
 */
package com.elromex.starfax.ui;

final class LoginStepTwoRunnable implements Runnable {
    private final LoginActivity activity;

    private LoginStepTwoRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(LoginActivity activity) {
        return new LoginStepTwoRunnable(activity);
    }

    @Override
    public void run() {
        activity.handleIntent();
    }
}
