/*
 * Makes this LinearLayout answer true to canScrollHorizontally for any direction, so code that
 * asks treats it as having more to scroll.
 */
package com.elromex.starcommon.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that always reports that it can scroll horizontally.
 */
public class ScrollableLinearLayout extends LinearLayout {
    public ScrollableLinearLayout(Context context) {
        super(context);
    }

    public ScrollableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // direction is ignored: negative and positive both return true, even with no content
        // overflowing.
        return true;
    }
}
