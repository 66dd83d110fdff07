package android.support.v4.animation;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Stands in for the support library class of this name, which support 26 removed while the item
 * animators of advrecyclerview 0.10 still call it; only the method they call is here.
 */
public final class AnimatorCompatHelper {
    private static TimeInterpolator defaultInterpolator;

    private AnimatorCompatHelper() {
    }

    /**
     * Gives the view's property animator back the default interpolator of ValueAnimator, as the
     * support library did before an item animation starts.
     */
    public static void clearInterpolator(View view) {
        if (defaultInterpolator == null) {
            defaultInterpolator = new ValueAnimator().getInterpolator();
        }
        view.animate().setInterpolator(defaultInterpolator);
    }
}
