/*
 * Supplies PikedListPreference with the dialog for the case where there is no fax number to pick.
 * The dialog shows a fixed message and one OK button, handled by NoFaxNumberOkListener.
 */
package com.elromex.starfax.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;

import com.elromex.starfax.R;
import com.elromex.starfax.ui.widget.preferences.PikedListPreference;

class NoFaxNumberDialogFactory implements PikedListPreference.DialogFactory {
    private Dialog dialog;
    final SettingsFragment settingsFragment;

    NoFaxNumberDialogFactory(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public Dialog getDialog() {
        // The dialog is built on the first request and reused afterwards, so it keeps the fragment
        // context it was created with.
        if (dialog != null) {
            return dialog;
        }

        dialog = new AlertDialog.Builder(settingsFragment.getContext())
                .setMessage(R.string.dialog_msg_no_fax_number2)
                .setPositiveButton(R.string.dialog_btn_ok, NoFaxNumberOkListener.getInstance())
                .create();

        return dialog;
    }
}
