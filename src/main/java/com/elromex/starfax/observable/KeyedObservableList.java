/*
 * Observable list whose elements each supply a key through get(). Callers can find or replace an
 * element by key, using a linear scan made while holding the list lock.
 */
package com.elromex.starfax.observable;

import com.elromex.starfax.ui.sendfax.Provider;

public class KeyedObservableList<K, E extends Provider<K>> extends ObservableList<E> {

	public E findByKey(K key) {
		synchronized (items) {
			for (E e : items) {
				if (e.get().equals(key)) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Replaces only the first match and returns false when no key matches; observers receive
	 * onItemSet after the lock is released.
	 */
	public boolean putByKey(K key, E value) {
		int replacement = -1;
		try {
			synchronized (items) {
				for (int i = 0, c = items.size(); i < c; i++) {
					if (items.get(i).get().equals(key)) {
						items.set(i, value);
						replacement = i;
						return true;
					}
				}
				return false;
			}
		} finally {
			// observers are notified only when an item was replaced
			if (replacement != -1) {
				notifySet(replacement, value);
			}
		}
	}
}
