package com.elromex.starfax.ui.sendfax.touch;

/**
 * This is used in conjunction with {@link OnItemMoveListener} to give the view instructions with how to
 * behave.
 */
public interface SwipeStateListener {
    /**
     * Called when the user starts swiping or dragging the item.
     */
    void onSelected();

    /**
     * Called when the user releases the item.
     */
    void onReleased();
}
