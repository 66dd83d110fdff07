package com.elromex.starfax.ui.faxlist;

import android.app.ProgressDialog;

import java.io.File;

/**
 * Success callback for a fax download; holds the target file and the dialog showing progress.
 */
final class DownloadSuccessConsumer implements io.reactivex.functions.Consumer {
    private final FaxListFragment fragment;
    private final File file;
    private final ProgressDialog dialog;

    private DownloadSuccessConsumer(FaxListFragment fragment, File file, ProgressDialog dialog) {
        this.fragment = fragment;
        this.file = file;
        this.dialog = dialog;
    }

    public static io.reactivex.functions.Consumer create(FaxListFragment fragment, File file, ProgressDialog dialog) {
        return new DownloadSuccessConsumer(fragment, file, dialog);
    }

    @Override
    public void accept(Object result) {
        // The emitted value must be a byte array, or this cast throws ClassCastException.
        fragment.onFaxDownloaded(file, dialog, (byte[]) result);
    }
}
