/*
 * A generic callback that receives a result of type T and whether the work was cancelled.
 */
package com.elromex.starfax.ui.imaging;

public interface ResultListener<T> {

	void onResult(T result, boolean wasCancelled);

}
