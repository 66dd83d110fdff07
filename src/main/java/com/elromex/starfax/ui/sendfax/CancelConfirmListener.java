/*
 * Runs when the user confirms cancelling a send. It dismisses the dialog, has
 * ImageProcessorProvider destroy the processor kept under the activity's session id, and then
 * finishes the activity.
 */
package com.elromex.starfax.ui.sendfax;

import android.content.DialogInterface;

import com.elromex.starfax.ui.imaging.ImageProcessorProvider;

final class CancelConfirmListener implements DialogInterface.OnClickListener {

    private final SendFaxActivity activity;

    private CancelConfirmListener(SendFaxActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(SendFaxActivity activity) {
        return new CancelConfirmListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ImageProcessorProvider.destroyImageProcessor(activity.sessionId);
        activity.finish();
    }
}
