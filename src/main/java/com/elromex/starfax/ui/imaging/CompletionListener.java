/*
 * A single no-argument callback that processors call when their work is finished.
 */
package com.elromex.starfax.ui.imaging;

public interface CompletionListener {

	void onComplete();
}
