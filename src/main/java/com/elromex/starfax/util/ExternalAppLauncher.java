package com.elromex.starfax.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elromex.starfax.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalAppLauncher {
    private static final Logger logger = LoggerFactory.getLogger(ExternalAppLauncher.class);
    /**
     * Returns null when the package is absent or has no launcher activity; the warning is only
     * logged, so callers must check the result.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        if (intent == null) {
            logger.warn("Can't find application for package name: {}", packageName);
        }

        return intent;
    }

    public static boolean isPackageInstalled(Context context, String appPackageName) {
        PackageManager pm = context.getPackageManager();
        try
        {
            // Success means the package exists; NameNotFoundException is the only not-installed
            // signal used here.
            pm.getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public static void openInMarket(Context context, String appPackageName) {
        Intent playStore = new Intent(Intent.ACTION_VIEW);
        playStore.setData(Uri.parse("market://details?id=" + appPackageName));
        context.startActivity(playStore);
    }

    public static void callWithStarphone(Context context, String phoneNumber) {
        if (isPackageInstalled(context, "com.elromex.starphone")) {
            Intent launchIntent = getLaunchIntent(context, "com.elromex.starphone");
            if (launchIntent != null) {
                // A null number leaves the plain launch intent, so the app just opens; otherwise
                // the intent becomes ACTION_CALL with a tel: URI.
                if (phoneNumber != null) {
                    launchIntent.setAction(Intent.ACTION_CALL);
                    launchIntent.setData(Uri.parse("tel:" + phoneNumber));
                }
                context.startActivity(launchIntent);
            }
        } else {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.msg_install_starphone)
                    .setPositiveButton(R.string.btn_goto_play_store, GotoPlayStoreListener.create(context))
                    .setNegativeButton(R.string.btn_not_now, null)
                    .create()
                    .show();
        }
    }
}
