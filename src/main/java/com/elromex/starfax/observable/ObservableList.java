/*
 * A List that guards its backing ArrayList with a lock on items and reports changes to registered
 * ListObserver instances through android.database.Observable. Each mutator changes the list inside
 * that lock, then notifies outside it, so observers run without holding items and may read the
 * list back. Notification holds the mObservers lock instead. Where a live view would escape the
 * lock, reads copy: iterator and subList return snapshots, while listIterator, removeAll and
 * retainAll throw UnsupportedOperationException.
 */
package com.elromex.starfax.observable;

import android.database.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ObservableList<E> extends Observable<ListObserver<E>> implements List<E> {
	/**
	 * Lock object for all access; subclasses such as KeyedObservableList must synchronize on it
	 * too.
	 */
	protected final List<E> items = new ArrayList<>();

	@Override
	public void add(int location, E object) {
		synchronized (items) {
			items.add(location, object);
		}
		notifyInserted(location, object);
	}

	/**
	 * Records the append position while holding the lock, so the event index matches where the
	 * item landed; for example, size 4 gives position 4.
	 */
	@Override
	public boolean add(E object) {
		int position = 0;
		boolean changed = false;
		try {
			synchronized (items) {
				position = items.size();
				changed = items.add(object);
			}
		} finally {
			if (changed) {
				notifyInserted(position, object);
			}
		}
		return changed;
	}


	/**
	 * Inserted items are reported one at a time at consecutive positions, so inserting two items
	 * at index 1 reports positions 1 and then 2.
	 */
	@Override
	public boolean addAll(int location, Collection<? extends E> object) {
		int position = location;
		boolean changed = false;
		try {
			synchronized (items) {
				changed = items.addAll(location, object);
			}
		} finally {
			if (changed) {
				for (E item : object) {
					notifyInserted(position, item);
					position++;
				}
			}
		}
		return changed;
	}

	/**
	 * Positions start at the old size, so appending three items to a list of five reports
	 * positions 5, 6 and 7.
	 */
	@Override
	public boolean addAll(Collection<? extends E> collection) {
		int position = 0;
		boolean changed = false;
		try {
			synchronized (items) {
				position = items.size();
				changed = items.addAll(collection);
			}
		} finally {
			if (changed) {
				for (E item : collection) {
					notifyInserted(position, item);
					position++;
				}
			}
		}
		return changed;
	}

	/**
	 * Observers are told of each cleared item as removed from the front, in list order.
	 */
	@Override
	public void clear() {
		List<E> removed;
		synchronized (items) {
			removed = new ArrayList<>(items);
			items.clear();
		}
		for (E item : removed) {
			notifyRemoved(0, item);
		}
	}

	@Override
	public boolean contains(Object object) {
		synchronized (items) {
			return items.contains(object);
		}
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		synchronized (items) {
			return items.containsAll(collection);
		}
	}

	@Override
	public E get(int location) {
		synchronized (items) {
			return items.get(location);
		}
	}

	@Override
	public int indexOf(Object object) {
		synchronized (items) {
			return items.indexOf(object);
		}
	}

	@Override
	public boolean isEmpty() {
		synchronized (items) {
			return items.isEmpty();
		}
	}

	@Override
	public Iterator<E> iterator() {
		synchronized (items) {
			// iterate over a snapshot so callers need no lock
			return new ArrayList<>(items).iterator();
		}
	}

	@Override
	public int lastIndexOf(Object object) {
		synchronized (items) {
			return items.lastIndexOf(object);
		}
	}

	/**
	 * Only the snapshot iterator() is supported.
	 */
	@Override
	public ListIterator<E> listIterator() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ListIterator<E> listIterator(int location) {
		throw new UnsupportedOperationException();
	}

	@Override
	public E remove(int location) {
		E item = null;
		try {
			synchronized (items) {
				item = items.remove(location);
			}
		} finally {
			notifyRemoved(location, item);
		}
		return item;
	}

	/**
	 * Removes only the first equal element and reports the index it had; when the element is
	 * absent, it returns false without notifying.
	 */
	@Override
	public boolean remove(Object object) {
		int position = 0;
		boolean removed = false;
		try {
			synchronized (items) {
				position = items.indexOf(object);
				if (position == -1) {
					return false;
				}
				items.remove(position);
				removed = true;
			}
		} finally {
			if (removed) {
				notifyRemoved(position, (E) object);
			}
		}
		return true;
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Reports the new item, not the replaced one, at the same position.
	 */
	@Override
	public E set(int location, E object) {
		E replaced = null;
		try {
			synchronized (items) {
				replaced = items.set(location, object);
			}
		} finally {
			notifySet(location, object);
		}
		return replaced;
	}

	@Override
	public int size() {
		synchronized (items) {
			return items.size();
		}
	}

	/**
	 * Returns a copy, so changes to it neither reach this list nor notify observers.
	 */
	@Override
	public List<E> subList(int start, int end) {
		synchronized (items) {
			return new ArrayList<>(items.subList(start, end));
		}
	}

	@Override
	public Object[] toArray() {
		synchronized (items) {
			return items.toArray();
		}
	}

	@Override
	public <T> T[] toArray(T[] array) {
		synchronized (items) {
			return items.toArray(array);
		}
	}

	/**
	 * Observers are called while holding mObservers, so registering or unregistering from another
	 * thread waits until dispatch ends.
	 */
	protected void notifyInserted(int position, E item) {
		synchronized (mObservers) {
			for (ListObserver<E> observer : mObservers) {
				observer.onItemInserted(this, position, item);
			}
		}
	}

	protected void notifySet(int position, E item) {
		synchronized (mObservers) {
			for (ListObserver<E> observer : mObservers) {
				observer.onItemSet(this, position, item);
			}
		}
	}

	protected void notifyRemoved(int position, E item) {
		synchronized (mObservers) {
			for (ListObserver<E> observer : mObservers) {
				observer.onItemRemoved(this, position, item);
			}
		}
	}
}
