/*
 * Makes this RelativeLayout answer true to canScrollHorizontally for any direction, so code that
 * asks treats it as having more to scroll.
 */
package com.elromex.starcommon.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that always reports that it can scroll horizontally.
 */
public class ScrollableRelativeLayout extends RelativeLayout {
    public ScrollableRelativeLayout(Context context) {
        super(context);
    }

    public ScrollableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // direction is ignored: negative and positive both return true, even with no content
        // overflowing.
        return true;
    }
}
