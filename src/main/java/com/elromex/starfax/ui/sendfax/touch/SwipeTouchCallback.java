package com.elromex.starfax.ui.sendfax.touch;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * This class handles touch interactions which let the user drag items to reorder the list
 * and swipe them horizontally.
 */
public class SwipeTouchCallback extends android.support.v7.widget.a.a_2.a_3 {
    private final OnItemMoveListener moveListener;

    public SwipeTouchCallback(OnItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public int a(RecyclerView recyclerView, RecyclerView.x viewHolder) {
        // Grids move in all directions, lists only horizontally.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // Grids allow drag in all four directions (flags 15) and lists allow only two (flags
            // 12); no swipe flags are set in either case.
            return b(15, 0);
        } else {
            return b(12, 0);
        }
    }

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.x source, RecyclerView.x target) {
        // Only items of the same view type may swap places.
        if (source.j() != target.j()) {
            return false;
        }

        // The listener's result is ignored, and the move is always reported as accepted.
        moveListener.onItemMove(source.g(), target.g());

        return true;
    }

    @Override
    public void a(RecyclerView.x viewHolder, int direction) {
        // Swiped items are not handled here.
    }

    @Override
    public void a(Canvas c, RecyclerView recyclerView, RecyclerView.x viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // While swiping, the item only follows the finger horizontally; alpha is computed but the
        // view is kept at full opacity.
        if (actionState == 1) {
            float width = viewHolder.a.getWidth();
            float alpha = 1.0f - Math.abs(dX) / width;

            viewHolder.a.setAlpha(1.0f);
            viewHolder.a.setTranslationX(dX);
        } else {
            super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void b(RecyclerView.x viewHolder, int actionState) {
        // A nonzero state means an item was picked up, so the view holder is told it is selected.
        if (actionState != 0) {
            if (viewHolder instanceof SwipeStateListener) {
                SwipeStateListener itemViewHolder = (SwipeStateListener) viewHolder;
                itemViewHolder.onSelected();
            }
        }

        super.b(viewHolder, actionState);
    }

    @Override
    public void d(RecyclerView recyclerView, RecyclerView.x viewHolder) {
        super.d(recyclerView, viewHolder);

        // Opacity is reset on release so a recycled view never keeps a faded state.
        viewHolder.a.setAlpha(1.0f);

        if (viewHolder instanceof SwipeStateListener) {
            SwipeStateListener itemViewHolder = (SwipeStateListener) viewHolder;
            itemViewHolder.onReleased();
        }
    }
}
