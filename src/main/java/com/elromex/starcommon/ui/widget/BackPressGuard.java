package com.elromex.starcommon.ui.widget;

/**
 * An interface to allow guarding against the back button.
 */
public interface BackPressGuard {
    /**
     * Determine if the back button should be able to cancel the View.
     *
     * @return <code>true</code> if the back button should cancel/close/dismiss. Otherwise,
     *         <code>false</code>.
     */
    boolean isDismissible();
}
