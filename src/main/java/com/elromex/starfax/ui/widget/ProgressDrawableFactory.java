package com.elromex.starfax.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CircularProgressDrawable;

import com.elromex.starfax.R;

/**
 * Makes the spinning ring shown by the app's progress dialogs, in the colour of the pull-to-refresh
 * spinner.
 */
public class ProgressDrawableFactory {

    /**
     * Holds only the static factory method.
     */
    private ProgressDrawableFactory() {
    }

    /**
     * A new drawable for each call: it animates itself once the progress bar holding it starts it.
     */
    public static Drawable create(Context context) {
        CircularProgressDrawable drawable = new CircularProgressDrawable(context);
        // LARGE sets the ring's size and stroke. With one colour in the scheme, the ring keeps
        // that colour as it spins.
        drawable.setStyle(CircularProgressDrawable.LARGE);
        drawable.setColorSchemeColors(ContextCompat.getColor(context, R.color.refresh_spinner));
        return drawable;
    }
}
