/*
 * Blends two stacked drawables by a progress value. setProgress stores the value, clears the
 * settled flag and asks for a redraw, and the next draw gives layers 0 and 1 complementary alphas
 * before drawing both. Later draws keep those alphas, or draw only one layer when progress rounds
 * to an end of the range.
 */
package com.elromex.starcommon.ui.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * A drawable which cross-fades between its first and second layer.
 */
@SuppressWarnings("JavaDoc")
public class CrossfadeDrawable extends LayerDrawable implements FadeTarget {

    private float progress = 1;
    private boolean settled = true;

    public CrossfadeDrawable(final Drawable[] layers) {
        super(layers);
    }

    /* (non-Javadoc)
     * @see com.elromex.starcommon.ui.widget.FadeTarget#setProgress(float)
     */
    @Override
    public void setProgress(final float progress) {
        this.progress = progress;
        settled = false;
        invalidateSelf();
    }

    @Override
    public void draw(final Canvas canvas) {
        // Rounds progress to an alpha, so 0.5 gives (int)(127.5 + 0.5) = 128: layer 1 gets 128 and
        // layer 0 gets 127.
        final int p = (int)((progress * 255) + 0.5F);
        if (settled) {
            if (p == 255) {
                getDrawable(1).draw(canvas);
            } else if (p == 0) {
                getDrawable(0).draw(canvas);
            } else {
                super.draw(canvas);
            }
        } else {
            final Drawable from = getDrawable(0);
            from.setAlpha(255 - p);
            from.draw(canvas);
            final Drawable to = getDrawable(1);
            to.setAlpha(p);
            to.draw(canvas);
            settled = true;
        }
    }
}
