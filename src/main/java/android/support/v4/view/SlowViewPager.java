package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ViewPager whose page changes made from code take a fixed, slower time than the default (about
 * 200 ms a page); page changes flung by the user keep the fling's speed. It sits in the support
 * package to reach ViewPager's package-private smoothScrollTo, whose velocity sets the duration.
 */
public class SlowViewPager extends ViewPager {
    /**
     * Time a page change from code takes, in ms; ViewPager caps every settle at 600 ms.
     */
    private static final int SCROLL_DURATION = 450;

    /**
     * Used when the view is created from code; no style is applied.
     */
    public SlowViewPager(Context context) {
        super(context);
    }

    public SlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void smoothScrollTo(int x, int y, int velocity) {
        // This is the pager's content width, not counting padding. ViewPager measures the distance
        // of a scroll against the same width.
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int dx = Math.abs(x - getScrollX());
        // Only page changes made from code, which have velocity 0, are slowed. With no width or no
        // distance there is nothing to time.
        if (velocity == 0 && width > 0 && dx > 0) {
            // ViewPager takes 4 * 1000 * distance / velocity ms to settle, with distance half the
            // width plus an eased share of the other half, so this velocity gives SCROLL_DURATION.
            float halfWidth = width / 2f;
            float distanceRatio = Math.min(1f, (float) dx / width);
            float distance = halfWidth + halfWidth * distanceInfluenceForSnapDuration(distanceRatio);
            // For example, width 1000 and dx 1000 give distance about 617 and velocity about 5482,
            // which is about 450 ms. The minimum of 1 keeps a zero velocity from falling back to
            // the default timing.
            velocity = Math.max(1, Math.round(4000f * distance / SCROLL_DURATION));
        }
        super.smoothScrollTo(x, y, velocity);
    }
}
