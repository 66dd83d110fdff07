/*
 * Text field that can be flagged as a required but empty entry. setStateRequired shows a font icon
 * at the end and adds state_required to the drawable state, so state-based backgrounds and colors
 * can react. markRequiredIfEmpty sets the flag on an empty field, and a text watcher clears it
 * once the text is non-empty.
 */
package com.elromex.starfax.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;

import com.elromex.starcommon.fonticon.FontIconDrawable;
import com.elromex.starfax.R;
import com.elromex.starfax.ui.imaging.TextChangeWatcher;

public class RequiredEditText extends AppCompatEditText
{
    public RequiredEditText(Context context)
    {
        super(context);
        setupTextWatcher();
    }

    public RequiredEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupTextWatcher();
    }

    public RequiredEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupTextWatcher();
    }

    //========================================================================================
    // Types and Constants
    //========================================================================================
    private final static int[] requiredStateSet = {R.attr.state_required};

    //========================================================================================
    // Private Fields
    //========================================================================================
    private Drawable requiredIcon;
    private boolean required = false;

    //========================================================================================
    // Private Methods
    //========================================================================================
    private void setupTextWatcher()
    {
        addTextChangedListener(new TextChangeWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // remove required state after text is changed, if applicable
                if (s.length() == 0)
                    return;

                // Deleting all the text does not bring the mark back; only markRequiredIfEmpty or
                // setStateRequired(true) sets it again.
                setStateRequired(false);
            }
        });
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // Reserves one slot for state_required, because mergeDrawableStates writes into spare room
        // of the array the base class returns.
        extraSpace += 1;
        int[] state = super.onCreateDrawableState(extraSpace);

        if (required)
        {
            mergeDrawableStates(state, requiredStateSet);
        }

        return state;
    }

    //========================================================================================
    // Public Methods
    //========================================================================================
    public void setStateRequired(boolean required)
    {
        // Returning when the value is unchanged avoids resetting drawables and refreshing state on
        // every keystroke the watcher reports.
        if (this.required == required)
            return;

        this.required = required;

        Drawable drawable = null;

        if (required) {
            // The icon is created on first use and reused on later toggles.
            if (requiredIcon == null) {
                requiredIcon = FontIconDrawable.create(getContext(), R.xml.required_field);
            }

            drawable = requiredIcon;
        }

        // Only the end-side drawable is given; passing null clears it, and the other three sides
        // are set to null as well.
        setCompoundDrawables(null, null, drawable, null);
        // Makes the view rebuild its state through onCreateDrawableState, which reads the updated
        // flag.
        refreshDrawableState();
    }

    public void markRequiredIfEmpty()
    {
        if (getText().length() == 0)
        {
            setStateRequired(true);
        }
    }
}
