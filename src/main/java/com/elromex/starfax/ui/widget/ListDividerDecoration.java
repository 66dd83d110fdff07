package com.elromex.starfax.ui.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable as a divider below every row of a vertical list but the last. The
 * divider is as high as the drawable's intrinsic height and spans the list's width inside its
 * padding.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public ListDividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Rows without an adapter position, such as rows being removed, keep the room too. The
        // last row gets none, counted from the state's item count.
        if (position == RecyclerView.NO_POSITION || position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, getDividerHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // With a null drawable the offsets are also zero, since getDividerHeight returns 0.
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = getDividerHeight();
        int last = state.getItemCount() - 1;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Skips the last row, matching the offsets above.
            if (position == RecyclerView.NO_POSITION || position >= last) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider follows the row's bottom margin and its translation, so it moves with
            // item animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + height);
            divider.draw(canvas);
        }
    }

    private int getDividerHeight() {
        // A drawable without an intrinsic height, such as a plain colour, gets one pixel.
        return divider == null ? 0 : Math.max(1, divider.getIntrinsicHeight());
    }
}
