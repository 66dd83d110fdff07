package com.elromex.starfax.ui.imaging;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Allows connecting more than one drawer listener to host component in order to listen on open/close events
 */
public class MultiDrawerListener implements DrawerLayout.DrawerListener {

	/**
	 * Copy-on-write lets a listener add or remove listeners while a dispatch loop is running, and
	 * the loop still sees the snapshot taken when it began.
	 */
	private final List<DrawerLayout.DrawerListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Add listener.
	 *
	 * @param listener The DrawerListener to be add
	 */
	public void addListener(DrawerLayout.DrawerListener listener) {
		// Duplicates are not filtered, so a listener added twice is called twice per event.
		listeners.add(listener);
	}

	/**
	 * Remove listener.
	 *
	 * @param listener The DrawerListener to be removed
	 */
	public void removeListener(DrawerLayout.DrawerListener listener) {
		// Removes only the first matching entry; a listener added twice stays registered once.
		listeners.remove(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// Called for every frame of a drag, so listeners here should stay cheap.
		for (DrawerLayout.DrawerListener listener : listeners) {
			listener.onDrawerSlide(drawerView, slideOffset);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDrawerOpened(View drawerView) {
		for (DrawerLayout.DrawerListener listener : listeners) {
			listener.onDrawerOpened(drawerView);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDrawerClosed(View drawerView) {
		for (DrawerLayout.DrawerListener listener : listeners) {
			listener.onDrawerClosed(drawerView);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDrawerStateChanged(int newState) {
		for (DrawerLayout.DrawerListener listener : listeners) {
			listener.onDrawerStateChanged(newState);
		}
	}
}
