/*
 * Null-safe equality and argument hashing helpers: two nulls count as equal, and hash folds all
 * its arguments through Arrays.hashCode.
 */
package com.elromex.starcommon.utils;

import java.util.Arrays;

public final class EqualityUtils {

    /**
     * Null-safe equality check.
     */
    public static boolean equal(Object a, Object b) {
        if (a == null) {
            return b == null;
        }

        return a.equals(b);
    }

    public static int hash(Object... args) {
        return Arrays.hashCode(args);
    }

}
