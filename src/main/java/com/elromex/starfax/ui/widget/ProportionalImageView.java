/*
 * Image view whose height follows its measured width through an aspect ratio read from the
 * aspectRatio attribute. onMeasure lets the base class measure first, then replaces only the
 * height.
 */
package com.elromex.starfax.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.elromex.starfax.R;

public class ProportionalImageView extends AppCompatImageView
{

    public ProportionalImageView(Context context)
    {
        this(context, null);
    }

    public ProportionalImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ProportionalImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        final TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.ProportionalImageView, defStyle, 0);

        // A value of -1 marks the attribute as unset, and measuring is then left entirely to the
        // base class.
        aspectRatio = a.getFloat(R.styleable.ProportionalImageView_aspectRatio, -1);

        a.recycle();
    }

    //========================================================================================
    // Private Fields
    //========================================================================================
    private float aspectRatio;

    //========================================================================================
    // View Overrides
    //========================================================================================
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (aspectRatio != -1)
        {

            int width = getMeasuredWidth();
            // Height is the width divided by the ratio, truncated: a width of 300 with a ratio of
            // 1.5 gives 200, and a ratio of 0.75 gives 400. The parent's height spec is not
            // consulted here.
            int height = (int) (width / aspectRatio);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }
}
