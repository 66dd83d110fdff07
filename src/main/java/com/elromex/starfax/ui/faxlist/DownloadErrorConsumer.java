/*
 * Error callback for a fax download. It keeps the list fragment and its progress dialog so that,
 * when the download stream fails, FaxListFragment.onFaxDownloadFailed receives that same dialog
 * together with the error.
 */
package com.elromex.starfax.ui.faxlist;

import android.app.ProgressDialog;

final class DownloadErrorConsumer implements io.reactivex.functions.Consumer<Throwable> {
    private final FaxListFragment fragment;
    private final ProgressDialog dialog;

    private DownloadErrorConsumer(FaxListFragment fragment, ProgressDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public static io.reactivex.functions.Consumer<Throwable> create(FaxListFragment fragment, ProgressDialog dialog) {
        return new DownloadErrorConsumer(fragment, dialog);
    }

    @Override
    public void accept(Throwable error) {
        fragment.onFaxDownloadFailed(dialog, error);
    }
}
