/*
 * Seek bar that tints its thumb and progress layers from its own styleable attributes. Each
 * constructor ends with applyStyleColors. That method tints the thumb and, when the progress
 * drawable is layered, tints the progress, background and secondary-progress layers found by their
 * platform ids. It then sets the drawable again if any layer changed.
 */
package com.elromex.starfax.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.elromex.starfax.R;

public class SeekBarCompat extends AppCompatSeekBar {

    /* ************************************************************************************************************
	 *  Constructors
	 * ************************************************************************************************************ */
    public SeekBarCompat(Context context) {
        super(context);
        // With no attribute set or explicit style given, values come from the theme's
        // seekBarStyle.
        applyStyleColors(context, null, R.attr.seekBarStyle);
    }

    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleColors(context, attrs, R.attr.seekBarStyle);
    }

    public SeekBarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyleColors(context, attrs, defStyleAttr);
    }

    /* ************************************************************************************************************
	 *  Private Methods
	 * ************************************************************************************************************ */
    private void applyStyleColors(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarCompat, defStyleAttr, 0);

        ColorStateList color = a.getColorStateList(R.styleable.SeekBarCompat_seekThumbTint);
        if (color != null) {
            android.support.v4.graphics.drawable.DrawableCompat.setTintList(getThumb(), color);
        }

        Drawable d = getProgressDrawable();
        if (d instanceof LayerDrawable) {
            boolean trySetDrawable = false;

            color = a.getColorStateList(R.styleable.SeekBarCompat_seekProgressTint);
            // Because && binds tighter than ||, the next two lines still run tintLayer for every
            // color given, whatever an earlier layer returned; the flag ends true if any layer was
            // tinted.
            trySetDrawable = (color != null && tintLayer((LayerDrawable) d, android.R.id.progress, color));

            color = a.getColorStateList(R.styleable.SeekBarCompat_seekBackgroundTint);
            trySetDrawable = (color != null && tintLayer((LayerDrawable) d, android.R.id.background, color) || trySetDrawable);

            color = a.getColorStateList(R.styleable.SeekBarCompat_seekSecondaryProgressTint);
            trySetDrawable = (color != null && tintLayer((LayerDrawable) d, android.R.id.secondaryProgress, color) || trySetDrawable);

            if (trySetDrawable) {
                // Setting the same drawable again makes the seek bar pick up the layers that were
                // replaced with wrapped copies.
                setProgressDrawable(d);
            }
        }

        a.recycle();
    }

    private boolean tintLayer(LayerDrawable drawable, int layerId, ColorStateList colorList) {
        Drawable layer = drawable.findDrawableByLayerId(layerId);
        if (layer != null) {
            // The wrapped copy is what carries the tint, so it replaces the original layer under
            // the same id.
            layer = android.support.v4.graphics.drawable.DrawableCompat.wrap(layer);
            android.support.v4.graphics.drawable.DrawableCompat.setTintList(layer, colorList);
            drawable.setDrawableByLayerId(layerId, layer);

            return true;
        }

        // Returns false when the layered drawable has no layer with that id, for example when
        // there is no secondary-progress layer.
        return false;
    }
}
