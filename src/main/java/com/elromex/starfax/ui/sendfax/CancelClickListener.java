/*
 * Handles the toolbar cancel tap on the send screen: it records a "Cancel" analytics event, then
 * asks the activity to show its confirm-cancel dialog instead of closing straight away.
 */
package com.elromex.starfax.ui.sendfax;

import android.view.View;

import com.elromex.starcommon.analytics.AnalyticsDispatcher;

final class CancelClickListener implements View.OnClickListener {

    private final SendFaxActivity activity;

    private CancelClickListener(SendFaxActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SendFaxActivity activity) {
        return new CancelClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        AnalyticsDispatcher.getInstance().trackEvent("Cancel");
        activity.showCancelDialog();
    }
}
