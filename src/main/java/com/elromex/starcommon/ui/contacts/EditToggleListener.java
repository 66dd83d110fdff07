/*
 * Toggles the contact list's editing mode when the toolbar's right item is clicked and relabels
 * that item to show the next action. Nothing happens until the fragment's adapter exists.
 */
package com.elromex.starcommon.ui.contacts;

import android.view.View;
import android.widget.TextView;

final class EditToggleListener implements View.OnClickListener
{
    private final ContactPickerFragment fragment;

    private EditToggleListener(final ContactPickerFragment fragment)
    {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final ContactPickerFragment fragment)
    {
        return new EditToggleListener(fragment);
    }

    @Override
    public void onClick(View v)
    {
        if(fragment.adapter != null)
        {
            // The label is chosen from the state before the flip: leaving edit mode shows "Edit"
            // and entering it shows "Done". The clicked view must be a TextView.
            if(fragment.adapter.isEditing())
            {
                ((TextView)v).setText("Edit");
            }
            else
            {
                ((TextView)v).setText("Done");
            }
            // Flipped after relabelling, so the label and the mode stay in step.
            fragment.adapter.setEditing(!fragment.adapter.isEditing());
        }
    }
}
