/*
 * OK handler for the file-too-large dialog shown by SendFaxDetailsFragment. After dismissing the
 * dialog, it finishes the hosting activity, so the user leaves the send screen.
 */
package com.elromex.starfax.ui.sendfax;

import android.content.DialogInterface;

final class FileSizeDialogListener implements DialogInterface.OnClickListener {

    private final SendFaxDetailsFragment fragment;

    private FileSizeDialogListener(SendFaxDetailsFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(SendFaxDetailsFragment fragment) {
        return new FileSizeDialogListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.getActivity().finish();
    }
}
