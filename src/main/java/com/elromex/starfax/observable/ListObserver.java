/*
 * Callbacks an ObservableList sends after each insert, replacement or removal, giving the affected
 * position and item.
 */
package com.elromex.starfax.observable;

public interface ListObserver<T> {
	void onItemInserted(ObservableList<T> list, int position, T item);

	void onItemSet(ObservableList<T> list, int position, T item);

	void onItemRemoved(ObservableList<T> list, int position, T item);
}
