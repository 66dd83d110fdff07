package com.elromex.starfax.ui.widget.preferences;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.elromex.starfax.R;

/**
 * A preference shown as a title line and a summary line of the same weight, such as the app's
 * version and copyright. It has no value of its own; it reacts to clicks only.
 */
public class TwoLinePreference extends Preference {

    public TwoLinePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public TwoLinePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TwoLinePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwoLinePreference(Context context) {
        super(context);
        init();
    }

    /**
     * Every constructor calls this, so the layout and non-persistence hold whether the preference
     * is inflated from XML or built in code.
     */
    private void init() {
        setLayoutResource(R.layout.preference_two_line);
        // Nothing is written to the shared preferences on change, since there is no value to keep.
        setPersistent(false);
    }
}
