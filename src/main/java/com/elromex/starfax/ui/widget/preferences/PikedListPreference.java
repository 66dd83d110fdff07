package com.elromex.starfax.ui.widget.preferences;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference that, while it has nothing to choose from, shows a dialog of the caller's
 * instead of an empty list, for example to tell why the list is empty.
 */
public class PikedListPreference extends ListPreference {
    private DialogFactory dialogFactory;

    public PikedListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PikedListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PikedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PikedListPreference(Context context) {
        super(context);
    }

    /**
     * Sets the factory of the dialog shown instead of the list when there are no entries; null
     * shows the list always.
     */
    public void setDialogFactory(DialogFactory dialogFactory) {
        this.dialogFactory = dialogFactory;
    }

    @Override
    protected void onClick() {
        CharSequence[] entries = getEntries();
        // Only a set factory and a null or empty list lead to the dialog; with any entries the
        // normal list always opens.
        if (dialogFactory != null && (entries == null || entries.length == 0)) {
            Dialog dialog = dialogFactory.getDialog();
            // A null dialog falls through to super.onClick(), so the empty list opens after all.
            if (dialog != null) {
                dialog.show();
                return;
            }
        }
        super.onClick();
    }

    public interface DialogFactory {
        /**
         * @return the dialog to show, or null to show the list after all
         */
        Dialog getDialog();
    }
}
