/*
 * Callback that receives a single value of type T.
 */
package com.elromex.starcommon.ui.pager;

public interface ValueCallback<T> {
	void accept(T value);
}
