/*
 * A dialog click listener that opens the store page of the companion phone package whichever
 * button it is attached to, using the Context passed to create.
 */
package com.elromex.starfax.util;

import android.content.Context;
import android.content.DialogInterface;

final class GotoPlayStoreListener implements DialogInterface.OnClickListener {

    private final Context context;

    private GotoPlayStoreListener(Context context) {
        this.context = context;
    }

    public static DialogInterface.OnClickListener create(Context context) {
        return new GotoPlayStoreListener(context);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ExternalAppLauncher.openInMarket(context, "com.elromex.starphone");
    }
}
