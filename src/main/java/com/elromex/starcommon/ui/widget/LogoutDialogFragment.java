/*
 * Shows a confirmation dialog built from the logout_dialog layout in the LogoutDialog style. The
 * logout button hands the dialog to the listener given to setLogoutListener, which then decides
 * whether to dismiss it, and the cancel button cancels it.
 */
package com.elromex.starcommon.ui.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.elromex.starcommon.R;

public class LogoutDialogFragment extends DialogFragment {

    LogoutListener logoutListener;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getContext(), R.style.LogoutDialog);

        dialog.setContentView(R.layout.logout_dialog);
        // An outside tap does not close it; the buttons and the back key still can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no listener set, tapping logout does nothing and the dialog stays open.
                if(logoutListener != null) {
                    logoutListener.onLogout(dialog);
                }
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    public void setLogoutListener(final LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public interface LogoutListener {
        void onLogout(DialogInterface dialogInterface);
    }
}
