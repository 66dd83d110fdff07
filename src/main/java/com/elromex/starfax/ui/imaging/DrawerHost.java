package com.elromex.starfax.ui.imaging;

import android.support.v4.widget.DrawerLayout;

/**
 * Defines the interface required for a host component that owns a {@link DrawerLayout} and accepts drawer listeners.
 */
public interface DrawerHost {

	/**
	 * Adds a drawer listener.
	 *
	 * @param listener The drawer listener to be added.
	 */
	void addDrawerListener(DrawerLayout.DrawerListener listener);

	/**
	 * Removes a drawer listener.
	 *
	 * @param listener The drawer listener to be removed.
	 */
	void removeDrawerListener(DrawerLayout.DrawerListener listener);

	/**
	 * Returns the drawer layout.
	 *
	 * @return DrawerLayout
	 */
	DrawerLayout getDrawer();
}
