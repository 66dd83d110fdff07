package com.elromex.starfax.ui.faxlist;

import android.content.DialogInterface;

/**
 * Ties cancelling the progress dialog to the download's disposable.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private final b.b.b.b_2 disposable;

    private DialogCancelListener(b.b.b.b_2 disposable) {
        this.disposable = disposable;
    }

    public static DialogInterface.OnCancelListener create(b.b.b.b_2 disposable) {
        return new DialogCancelListener(disposable);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Hands both the disposable and the cancelled dialog to the fragment, so cancelling can
        // end the download.
        FaxListFragment.access$1400(disposable, dialogInterface);
    }
}
