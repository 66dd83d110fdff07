package com.elromex.starfax.ui.imaging;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Lets subclasses override only the text callbacks they need; every method here is
 * deliberately empty.
 */
public class TextChangeWatcher implements TextWatcher {
	/**
	 * An override need not call super, since none of these three methods does anything.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
