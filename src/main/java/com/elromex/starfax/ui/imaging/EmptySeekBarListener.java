/*
 * Implements every SeekBar callback as a no-op, so a subclass overrides only the ones it uses.
 */
package com.elromex.starfax.ui.imaging;

import android.widget.SeekBar;

public class EmptySeekBarListener implements SeekBar.OnSeekBarChangeListener {
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
