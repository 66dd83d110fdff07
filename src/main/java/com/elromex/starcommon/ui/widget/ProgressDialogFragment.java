/*
 * Wraps a platform ProgressDialog whose title comes from setTitle. The title is written to the
 * saved state and read back in onCreate, so a recreated fragment has it again before
 * onCreateDialog builds the dialog.
 */
package com.elromex.starcommon.ui.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A simple modal progress dialog.
 */
@SuppressWarnings("WeakerAccess")
public class ProgressDialogFragment extends DialogFragment {

    private String title;
    private DialogInterface.OnCancelListener cancelListener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is replaced only when restoring from a bundle that has a "title" key; on first
        // creation the value from setTitle stays.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("title")) {
                title = savedInstanceState.getString("title");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(title);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // The cancel is passed on only when a listener is present.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
