/*
 * Success callback for a fax download. It binds the target file and the progress dialog when it is
 * created, then forwards them with the downloaded bytes to FaxListFragment.onFaxDownloaded, so the
 * fragment gets the file and dialog chosen when the download began.
 */
package com.elromex.starfax.ui.faxlist;

import android.app.ProgressDialog;

import java.io.File;

final class DownloadSuccessConsumer implements io.reactivex.functions.Consumer<byte[]> {
    private final FaxListFragment fragment;
    private final File file;
    private final ProgressDialog dialog;

    private DownloadSuccessConsumer(FaxListFragment fragment, File file, ProgressDialog dialog) {
        this.fragment = fragment;
        this.file = file;
        this.dialog = dialog;
    }

    public static io.reactivex.functions.Consumer<byte[]> create(FaxListFragment fragment, File file, ProgressDialog dialog) {
        return new DownloadSuccessConsumer(fragment, file, dialog);
    }

    @Override
    public void accept(byte[] result) {
        fragment.onFaxDownloaded(file, dialog, result);
    }
}
