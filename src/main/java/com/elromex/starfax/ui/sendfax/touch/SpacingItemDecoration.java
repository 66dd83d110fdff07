package com.elromex.starfax.ui.sendfax.touch;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * This class is used to decorate the {@link android.support.v7.widget.RecyclerView}'s items, by retaining spacing
 * across the horizontal axis.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int leftSpacing;
    private int topSpacing;
    private int rightSpacing;
    private int bottomSpacing;

    /**
     * Creates a new {@link android.support.v7.widget.RecyclerView.ItemDecoration}, which will set spacing according to the provided
     * parameters.
     *
     * @param leftSpacing the left spacing amount
     * @param topSpacing the top spacing amount
     * @param rightSpacing the right spacing amount
     * @param bottomSpacing the bottom spacing amount
     */
    public SpacingItemDecoration(int leftSpacing, int topSpacing, int rightSpacing, int bottomSpacing) {
        this.leftSpacing = leftSpacing;
        this.topSpacing = topSpacing;
        this.rightSpacing = rightSpacing;
        this.bottomSpacing = bottomSpacing;

        // Make the left and right spacing even.
        this.leftSpacing += this.leftSpacing % 2;
        this.rightSpacing += this.rightSpacing % 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();

        // When the view has no adapter position, for example while it is being removed, the layout
        // position is used instead.
        if (position == -1) {
            RecyclerView.ViewHolder target = parent.getChildViewHolder(view);
            int layoutPosition = target.getLayoutPosition();

            if (layoutPosition == 0) {
                outRect.set(leftSpacing * 2, topSpacing, rightSpacing / 2, bottomSpacing);
            } else if (layoutPosition == itemCount) {
                // A layout position equal to itemCount lies one past the last item; the negative
                // left offset pulls it back by rightSpacing.
                outRect.set(rightSpacing * -1, topSpacing, rightSpacing * 2, bottomSpacing);
            } else {
                outRect.set(leftSpacing / 2, topSpacing, rightSpacing / 2, bottomSpacing);
            }
        } else {
            // A single item gets double spacing on both sides, and edge items get double spacing
            // on their outer side. Inner sides get half, so two neighbours together add up to one
            // full gap.
            if (itemCount == 1 && position == 0) {
                outRect.set(leftSpacing * 2, topSpacing, rightSpacing * 2, bottomSpacing);
            } else if (position == 0) {
                outRect.set(leftSpacing * 2, topSpacing, rightSpacing / 2, bottomSpacing);
            } else if (position == (itemCount - 1)) {
                outRect.set(leftSpacing / 2, topSpacing, rightSpacing * 2, bottomSpacing);
            } else {
                outRect.set(leftSpacing / 2, topSpacing, rightSpacing / 2, bottomSpacing);
            }
        }
    }
}
