/*
 * A shared, stateless positive-button handler for the no-fax-number dialog. A click only dismisses
 * the dialog, whatever button index is passed.
 */
package com.elromex.starfax.ui.settings;

import android.content.DialogInterface;

final class NoFaxNumberOkListener implements DialogInterface.OnClickListener {
    private static final NoFaxNumberOkListener instance = new NoFaxNumberOkListener();

    private NoFaxNumberOkListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
