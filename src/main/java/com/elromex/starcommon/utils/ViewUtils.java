/*
 * Tests whether a point, given in the parent's coordinates, lies within a view's layout bounds
 * shifted by its translation, with the edges counted as inside.
 */
package com.elromex.starcommon.utils;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewUtils {

    public static boolean isPointInView(View v, int x, int y) {
        // Adding 0.5 before the cast rounds positive translations to the nearest pixel (2.6
        // becomes 3), while negative ones truncate toward zero (-2.6 becomes -2).
        int scrollX = (int) (ViewCompat.getTranslationX(v) + 0.5f);
        int scrollY = (int) (ViewCompat.getTranslationY(v) + 0.5f);

        int left = v.getLeft() + scrollX;
        int right = v.getRight() + scrollX;
        int top = v.getTop() + scrollY;
        int bottom = v.getBottom() + scrollY;

        return x >= left && x <= right && y >= top && y <= bottom;
    }

}
