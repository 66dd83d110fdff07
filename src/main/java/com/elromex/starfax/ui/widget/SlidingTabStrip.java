package com.elromex.starfax.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside {@link SlidingTabLayout}. Below the tabs it draws an underline
 * across the whole strip and, under the selected tab, an indicator that follows the pager while it
 * scrolls; between the tabs it draws dividers. The selected tab view is also marked selected, so
 * its text colours can follow the state.
 */
class SlidingTabStrip extends LinearLayout {

    private static final int DEFAULT_UNDERLINE_THICKNESS_DIPS = 1;
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;

    private static final int DEFAULT_DIVIDER_THICKNESS_DIPS = 1;
    private static final byte DEFAULT_DIVIDER_COLOR_ALPHA = 0x20;
    private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;

    private final int underlineThickness;
    private final Paint underlinePaint;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    private final Paint dividerPaint;
    private final float dividerHeight;

    private int selectedPosition;
    private float selectionOffset;

    private SlidingTabLayout.TabColorizer customTabColorizer;
    private final SimpleTabColorizer defaultTabColorizer;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, and the underline, indicator and dividers are all
        // drawn there.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        // The theme's foreground colour is the base of the default divider colour.
        final int themeForegroundColor = outValue.data;

        defaultTabColorizer = new SimpleTabColorizer();
        defaultTabColorizer.setIndicatorColors(DEFAULT_SELECTED_INDICATOR_COLOR);
        // Alpha 0x20 is 32 of 255, about an eighth of full opacity.
        defaultTabColorizer.setDividerColors(setColorAlpha(themeForegroundColor, DEFAULT_DIVIDER_COLOR_ALPHA));

        // The cast truncates: 1 dp at density 1.5 gives 1 px, and below density 1 it gives 0, so
        // no underline is drawn.
        underlineThickness = (int) (DEFAULT_UNDERLINE_THICKNESS_DIPS * density);
        underlinePaint = new Paint();
        // Transparent until setUnderlineColor is called, so by default no underline shows.
        underlinePaint.setColor(Color.TRANSPARENT);

        selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        selectedIndicatorPaint = new Paint();

        // A share of the strip's height: 0.5 makes the dividers half as tall as the strip,
        // centred.
        dividerHeight = DEFAULT_DIVIDER_HEIGHT;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (DEFAULT_DIVIDER_THICKNESS_DIPS * density));
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * At least one colour is needed, since an empty array makes the modulo in SimpleTabColorizer
     * divide by zero. Colours repeat by position.
     */
    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    /**
     * This also drops any custom colorizer, so the indicator colours fall back to the default
     * colorizer's as well.
     */
    void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setDividerColors(colors);
        invalidate();
    }

    void setUnderlineColor(int color) {
        underlinePaint.setColor(color);
        invalidate();
    }

    /**
     * Called while the pager scrolls: the indicator is drawn between the tab at the position and
     * the next one, by the offset.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        // Tab views are not marked selected here; that happens in setCurrentTab once the pager
        // settles.
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    /**
     * Called when the pager settles on a page: that tab becomes the selected one.
     */
    void onTabSelected(int position) {
        setCurrentTab(position);
    }

    /**
     * Selects the tab at the position at once, without an offset.
     */
    void setCurrentTab(int position) {
        selectedPosition = position;
        selectionOffset = 0f;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // The share is held to 0..1; for example, height 48 with 0.5 gives 24 px.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);
        final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null
                ? customTabColorizer
                : defaultTabColorizer;

        // Underline across the whole strip
        canvas.drawRect(0, height - underlineThickness, getWidth(), height, underlinePaint);

        // Thick colored underline below the current selection
        if (childCount > 0 && selectedPosition < childCount) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            if (selectionOffset > 0f && selectedPosition < (childCount - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // blendColors gives the next tab's colour at offset 1 and the current tab's
                    // colour at 0.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // For example, offset 0.25 with left 0 and next left 100 gives 25.
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            // Drawn after the underline, so it covers the underline where they overlap.
            canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
        }

        // Vertical separators between the titles
        int separatorTop = (height - dividerHeightPx) / 2;
        // One divider at the right edge of every tab but the last.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int setColorAlpha(int color, byte alpha) {
        // The byte is widened to int, so 0x20 becomes alpha 32. The colour's own alpha is
        // replaced.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // For example, ratio 0.25 with reds 200 and 100 gives 0.25 * 200 + 0.75 * 100 = 125. The
        // result is always opaque, since Color.rgb sets alpha to 255.
        final float inverseRation = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
        // Channels are truncated, not rounded.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colours repeat: with 2 colours, position 3 uses index 1.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            // The array is kept as given, so changing it later changes the colours drawn.
            indicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }
}
