/*
 * Checkable button that shows one label when checked and another when not, taken from
 * android:textOn and android:textOff. The constructor installs its own checked-change listener on
 * the base class to swap the label. The overridden setOnCheckedChangeListener only stores the
 * caller's listener, which the internal one calls after updating the text.
 */
package com.elromex.starfax.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.elromex.starfax.R;

public class ToggleTextButton extends CompoundButton
{

    /* ************************************************************************************************************
     *  Constructors
     * ************************************************************************************************************ */
    public ToggleTextButton(Context context)
    {
        this(context, null);
    }

    public ToggleTextButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ToggleTextButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // CompoundButton toggles inside performClick, so the view must accept clicks for taps to
        // change its state.
        setClickable(true);

        final TypedArray a = context.getTheme()
            .obtainStyledAttributes(attrs, R.styleable.ToggleTextButton, defStyle, 0);

        textOn = a.getString(R.styleable.ToggleTextButton_android_textOn);
        textOff = a.getString(R.styleable.ToggleTextButton_android_textOff);
        // isChecked already reflects any checked value the base constructor applied, so the first
        // label matches it.
        setText(isChecked() ? textOn : textOff);

        super.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The label changes before the outside listener runs, so that listener already
                // sees the new text.
                setText(isChecked ? textOn : textOff);
                if (checkedChangeListener != null)
                {
                    checkedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });

        a.recycle();
    }

    /* ************************************************************************************************************
     *  Private Fields
     * ************************************************************************************************************ */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    private String textOn;
    private String textOff;

    /* ************************************************************************************************************
     *  Public Methods
     * ************************************************************************************************************ */
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
    {
        // Storing the listener here instead of passing it to the base class keeps the internal
        // label-swapping listener in place; null stops forwarding.
        checkedChangeListener = listener;
    }

    public String getTextOn()
    {
        // Null when the attribute is not set in the layout or style.
        return textOn;
    }

    public String getTextOff()
    {
        return textOff;
    }
}
