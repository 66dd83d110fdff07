/*
 * A click listener built through create that forwards each clicked view to its SegmentWidget's
 * selectSegmentView, so one listener can be set on several segment views.
 */
package com.elromex.starcommon.ui.widget;

import android.view.View;

final class SegmentClickListener implements View.OnClickListener {
    private final SegmentWidget widget;

    private SegmentClickListener(final SegmentWidget widget) {
        this.widget = widget;
    }

    public static View.OnClickListener create(final SegmentWidget widget) {
        return new SegmentClickListener(widget);
    }

    @Override
    public void onClick(final View v) {
        widget.selectSegmentView(v);
    }
}
