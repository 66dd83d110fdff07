/*
 * Adapts a CompoundButton check-state listener for ImageViewerActivity: create wraps the activity,
 * and each check change is forwarded, with the button and its new state, to the activity's static
 * handleCheckedChanged.
 */
package com.elromex.starfax.ui;

import android.widget.CompoundButton;

final class ImageViewerCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final ImageViewerActivity activity;

    private ImageViewerCheckedListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    public static CompoundButton.OnCheckedChangeListener create(ImageViewerActivity activity) {
        return new ImageViewerCheckedListener(activity);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ImageViewerActivity.handleCheckedChanged(activity, buttonView, isChecked);
    }
}
