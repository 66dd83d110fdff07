/*
 * Turns view clicks into calls to ForwardFaxActivity's static handleForwardClick, passing the
 * clicked view and the activity given to create. The constructor is private, so instances come
 * only from create.
 */
package com.elromex.starfax.ui.sendfax;

import android.view.View;

/**
 * Handles click events for {@link ForwardFaxActivity}.
 */
final class ForwardClickListener implements View.OnClickListener {
    private final ForwardFaxActivity activity;

    private ForwardClickListener(ForwardFaxActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ForwardFaxActivity activity) {
        return new ForwardClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        ForwardFaxActivity.handleForwardClick(activity, view);
    }
}
