/*
 * Handles the Next tap from the edit fragment. It reads the recipient number extra from the
 * activity's launch intent, which may be null, and asks the activity to show the details form with
 * it.
 */
package com.elromex.starfax.ui.sendfax;

import android.view.View;

final class SendClickListener implements View.OnClickListener {

    private final SendFaxActivity activity;

    private SendClickListener(SendFaxActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SendFaxActivity activity) {
        return new SendClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        String recipientNumber = activity.getIntent().getStringExtra("recipient_fax_number");
        activity.showSendDetails(recipientNumber);
    }
}
