/*
 * Adapts dialog cancellation to the fax list. When the dialog it is attached to is cancelled, the
 * stored download subscription and that dialog are passed to FaxListFragment.cancelDownload.
 */
package com.elromex.starfax.ui.faxlist;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private final io.reactivex.disposables.Disposable disposable;

    private DialogCancelListener(io.reactivex.disposables.Disposable disposable) {
        this.disposable = disposable;
    }

    /**
     * Factory that returns the listener typed as the platform interface, so callers never see this
     * class.
     */
    public static DialogInterface.OnCancelListener create(io.reactivex.disposables.Disposable disposable) {
        return new DialogCancelListener(disposable);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        FaxListFragment.cancelDownload(disposable, dialogInterface);
    }
}
