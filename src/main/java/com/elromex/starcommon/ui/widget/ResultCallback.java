/*
 * Reports an outcome as a success flag plus a value of type T.
 */
package com.elromex.starcommon.ui.widget;

public interface ResultCallback<T> {
    void onResult(boolean isSuccess, T result);
}
