/*
 * No-op implementation of every ListObserver callback, so a subclass overrides only the events it
 * needs.
 */
package com.elromex.starfax.observable;

public class ListObserverAdapter<T> implements ListObserver<T> {
	@Override
	public void onItemInserted(ObservableList<T> list, int position, T item) {

	}

	@Override
	public void onItemSet(ObservableList<T> list, int position, T item) {

	}

	@Override
	public void onItemRemoved(ObservableList<T> list, int position, T item) {

	}
}
