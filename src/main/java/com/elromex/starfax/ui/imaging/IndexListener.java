/*
 * A single callback that receives a new index as an int.
 */
package com.elromex.starfax.ui.imaging;

public interface IndexListener {

	void onIndexChanged(int newIndex);
}
