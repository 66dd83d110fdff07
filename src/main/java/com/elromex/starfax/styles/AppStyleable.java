package com.elromex.starfax.styles;

import com.elromex.starfax.R;

/**
 * The attribute arrays the app's custom views read, one per view. The readers index them by
 * position, so each array's order is the order its declare-styleable gives (values/attrs_home.xml).
 */
public class AppStyleable {
    /**
     * 0 navigation icon: a font-icon xml or a drawable.
     */
    public static final int[] CustomToolbar = R.styleable.CustomToolbar;

    /**
     * 0 aspect ratio, width over height.
     */
    public static final int[] ProportionalImageView = R.styleable.ProportionalImageView;

    /**
     * 0 background, 1 progress, 2 secondary progress and 3 thumb tint.
     */
    public static final int[] SeekBarCompat = R.styleable.SeekBarCompat;

    /**
     * 0 underline colour, 1 divider colour, 2 selected indicator colour, 3 tab text colours.
     */
    public static final int[] SlidingTabLayout = R.styleable.SlidingTabLayout;

    /**
     * 0 text when checked, 1 text when unchecked.
     */
    public static final int[] ToggleTextButton = R.styleable.ToggleTextButton;

    private AppStyleable() {
    }
}
