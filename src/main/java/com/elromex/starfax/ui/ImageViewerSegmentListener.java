/*
 * Adapts a SegmentWidget selection listener for ImageViewerActivity: create wraps the activity,
 * and each selected segment index is forwarded unchanged to the activity's static
 * handleSegmentSelected.
 */
package com.elromex.starfax.ui;

import com.elromex.starcommon.ui.widget.SegmentWidget;

final class ImageViewerSegmentListener implements SegmentWidget.OnSegmentSelectedListener {
    private final ImageViewerActivity activity;

    private ImageViewerSegmentListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    public static SegmentWidget.OnSegmentSelectedListener create(ImageViewerActivity activity) {
        return new ImageViewerSegmentListener(activity);
    }

    @Override
    public void onSegmentSelected(int which) {
        ImageViewerActivity.handleSegmentSelected(activity, which);
    }
}
