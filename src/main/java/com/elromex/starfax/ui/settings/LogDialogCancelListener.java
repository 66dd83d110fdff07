/*
 * When the dialog it is attached to is cancelled, cancels the given AsyncTask, interrupting it if
 * it is running. SettingsFragment uses it for the log-loading progress dialog.
 */
package com.elromex.starfax.ui.settings;

import android.content.DialogInterface;
import android.os.AsyncTask;

final class LogDialogCancelListener implements DialogInterface.OnCancelListener {
    private final AsyncTask task;

    private LogDialogCancelListener(AsyncTask task) {
        this.task = task;
    }

    public static DialogInterface.OnCancelListener create(AsyncTask task) {
        return new LogDialogCancelListener(task);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        task.cancel(true);
    }
}
