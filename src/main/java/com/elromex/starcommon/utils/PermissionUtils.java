/*
 * Runtime permission helpers for Android support-library code. They find which permissions are
 * still ungranted, decide from a result array whether a request fully succeeded, and request
 * permissions from a Fragment after checking that the request code fits in four bits. They also
 * grant read access on a content URI to each app that can take a given intent.
 */
package com.elromex.starcommon.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public static String[] getUngrantedPermissions(Context context, String[] permissions) {
        // The list is pre-sized to the input length, the most it can hold. The result keeps input
        // order and is empty when every permission is already granted.
        ArrayList<String> ungrantedPermissions = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissions.add(permission);
            }
        }
        return ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
    }

    public static boolean allGranted(int[] grantResults) {
        // An empty result array means the request was cancelled: nothing was granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Fragment fragment, String[] permissions,
                                          int requestCode) {
        // The request code is checked before the request is made, so an out-of-range code fails at
        // once with IllegalStateException instead of being handed to the fragment.
        checkRequestCode(requestCode);
        // The support library hands a nested fragment its own result under the code it asked with.
        fragment.requestPermissions(permissions, requestCode);
    }

    private static void checkRequestCode(int requestCode) {
        // Masking with 0xf keeps only the low four bits, so 0 to 15 pass while 16 (0x10) or any
        // negative value, such as -1, which masks to 15, fails.
        if ((requestCode & 0xf) != requestCode) {
            throw new IllegalStateException("Can only use lower 4 bits for requestCode");
        }
    }

    public static void grantUriPermissionToAll(Context context, Intent intent, Uri uri) {
        // MATCH_DEFAULT_ONLY limits the list to activities that accept the default category, the
        // ones an implicit start can reach.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            // Only read access is granted, so receivers cannot write to the URI.
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
}
