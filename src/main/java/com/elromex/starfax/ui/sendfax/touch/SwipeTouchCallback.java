/*
 * Configures an ItemTouchHelper so that items can be dragged to new positions after a long press,
 * with the allowed drag directions chosen by the layout manager. Each drop target is passed to the
 * OnItemMoveListener, whose answer decides whether the move counts. View holders that implement
 * SwipeStateListener are told when they are picked up and when they are released.
 */
package com.elromex.starfax.ui.sendfax.touch;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * This class handles touch interactions which let the user drag items to reorder the list
 * and swipe them horizontally.
 */
public class SwipeTouchCallback extends android.support.v7.widget.helper.ItemTouchHelper.Callback {
    /**
     * Receives every drag step between items of the same view type and decides whether it is
     * applied.
     */
    private final OnItemMoveListener moveListener;

    public SwipeTouchCallback(OnItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grids move in all directions, lists only horizontally.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // The second argument, the swipe directions, is 0 in both branches, so only drag
            // directions are set here.
            return makeMovementFlags(15, 0);
        } else {
            return makeMovementFlags(12, 0);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Dragging starts on a long press, without the caller having to call startDrag.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items of different view types never swap; the drag target is rejected without asking the
        // listener.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Passes the adapter positions of the dragged and target items. Returning true tells
        // ItemTouchHelper that the move happened.
        return moveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiped items are not handled here.
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // In the swipe state the item follows the finger horizontally at full opacity; dragging
        // and every other state use the default drawing.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            float width = viewHolder.itemView.getWidth();
            float alpha = 1.0f - Math.abs(dX) / width;

            viewHolder.itemView.setAlpha(1.0f);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Fires when a drag or swipe starts. On release the state is idle and the view holder may
        // be null, which the instanceof check skips.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof SwipeStateListener) {
                SwipeStateListener itemViewHolder = (SwipeStateListener) viewHolder;
                itemViewHolder.onSelected();
            }
        }

        // The base call comes after the notification, so ItemTouchHelper's default selection
        // handling still runs.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Restores full opacity after any interaction, before the holder is reused.
        viewHolder.itemView.setAlpha(1.0f);

        if (viewHolder instanceof SwipeStateListener) {
            SwipeStateListener itemViewHolder = (SwipeStateListener) viewHolder;
            // Pairs with onSelected above: a holder that was picked up gets onReleased when
            // ItemTouchHelper clears its view.
            itemViewHolder.onReleased();
        }
    }
}
