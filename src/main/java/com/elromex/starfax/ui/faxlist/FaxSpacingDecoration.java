/*
 * Gives each card the left, top and right spacing passed in. The bottom spacing is bottom for most
 * rows but lastRowBottom for the final row of a two-column layout, measured against the adapter's
 * current item count.
 */
package com.elromex.starfax.ui.faxlist;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FaxSpacingDecoration extends RecyclerView.ItemDecoration {

    private int top;
    private int bottom;
    private int left;
    private int right;
    private int lastRowBottom;

    public FaxSpacingDecoration(int left, int top, int right, int bottom, int lastRowBottom) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
        this.lastRowBottom = lastRowBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        // -1: the view has no adapter position
        if (position == -1) return;
        // The last row is worked out for two columns: with 8 items, positions 6 and 7 get
        // lastRowBottom, and with 7 items only position 6 does.
        if ((itemCount % 2 == 0 && (position == itemCount - 1 || position == itemCount - 2))
                ||
                (itemCount % 2 != 0 && (position == itemCount - 1))) {
            outRect.set(left, top, right, lastRowBottom);
        } else {
            outRect.set(left, top, right, bottom);
        }
    }
}
