/*
 * Runnable built by create around a LoginActivity whose run calls that activity's showLoginScreen,
 * so the call can be handed to anything accepting a Runnable.
 */
package com.elromex.starfax.ui;

final class LoginStepOneRunnable implements Runnable {
    private final LoginActivity activity;

    private LoginStepOneRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(LoginActivity activity) {
        return new LoginStepOneRunnable(activity);
    }

    @Override
    public void run() {
        activity.showLoginScreen();
    }
}
