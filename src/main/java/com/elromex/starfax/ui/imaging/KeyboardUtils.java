/*
 * Hides the soft keyboard through InputMethodManager, for a given window token or for a fragment's
 * view.
 */
package com.elromex.starfax.ui.imaging;

import android.content.Context;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

	public static void hideKeyboardFor(Fragment fragment) {
		// A fragment without a view has no window token, so nothing is done.
		if (fragment.getView() != null) {
			hideSoftInput(fragment.getContext(), fragment.getView().getWindowToken());
		}
	}

	public static void hideSoftInput(Context context, IBinder windowToken) {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(windowToken, 0);
	}
}
