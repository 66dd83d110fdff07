/*
 * Spinner that also reports taps to an optional listener: performClick lets the spinner do its
 * usual handling first, then passes itself to the listener set through setOnPerformClickListener,
 * and returns the base result unchanged.
 */
package com.elromex.starfax.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

public class CustomSpinner extends AppCompatSpinner
{
    public CustomSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public CustomSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomSpinner(Context context)
    {
        super(context);
    }

    //========================================================================================
    // private members
    //========================================================================================
    private OnClickListener onPerformClickListener;

    //========================================================================================
    // public members
    //========================================================================================
    public void setOnPerformClickListener(OnClickListener onPerformClickListener)
    {
        // Only one listener is kept, so a later call replaces an earlier one, and null removes it.
        this.onPerformClickListener = onPerformClickListener;
    }

    @Override
    public boolean performClick()
    {
        // Runs before the listener so that the listener sees the spinner after its own click
        // handling, such as opening the dropdown.
        boolean result = super.performClick();

        if (onPerformClickListener != null)
        {
            onPerformClickListener.onClick(this);
        }

        return result;
    }

}
