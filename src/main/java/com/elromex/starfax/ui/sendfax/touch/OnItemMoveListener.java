package com.elromex.starfax.ui.sendfax.touch;

/**
 * An interface to be implemented by views whose items can be dragged to change their order.
 */
public interface OnItemMoveListener {
    /**
     * The function is called when the user intends to change the item's position
     *
     * @param oldPosition The starting position
     * @param newPosition The ending position
     * @return true if this is a valid operation.
     */
    boolean onItemMove(int oldPosition, int newPosition);
}
