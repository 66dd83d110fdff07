/*
 * Dialog button handler with no state that only dismisses the dialog. One shared instance serves
 * every caller, such as the negative button of the cancel dialog.
 */
package com.elromex.starfax.ui.sendfax;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    private final static DismissDialogListener INSTANCE = new DismissDialogListener();

    private DismissDialogListener() {

    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
