/*
 * Draws a header view above the list item at adapter position 0 and reserves that much space over
 * it. The constructor inflates the view once; getItemOffsets and onDraw both call measureHeader
 * first, so the header's height and width always come from the list's current width. Offsets and
 * drawing agree because both use the same measured height.
 */
package com.elromex.starfax.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Draws a header, inflated from a layout, above the first row of a vertical list and makes room
 * for it. The header is drawn only, so it takes no touches.
 */
public class ListHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * Never attached to a window; it is measured, laid out and drawn by hand.
     */
    private final View header;

    public ListHeaderDecoration(Context context, int layoutRes) {
        // The FrameLayout parent, with attach false, gives the root's layout attributes something
        // to be read against.
        header = LayoutInflater.from(context).inflate(layoutRes, new FrameLayout(context), false);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only position 0 gets the gap; every other item gets zero offsets.
        if (parent.getChildAdapterPosition(view) == 0) {
            measureHeader(parent);
            outRect.set(0, header.getMeasuredHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == 0) {
                measureHeader(parent);
                // Puts the header's bottom at the first item's top and adds its translation, so
                // the header follows the item while it animates.
                int top = child.getTop() - header.getMeasuredHeight() + Math.round(child.getTranslationY());
                canvas.save();
                canvas.translate(parent.getPaddingLeft(), top);
                header.draw(canvas);
                canvas.restore();
                // At most one child has position 0, so the loop stops there.
                return;
            }
        }
    }

    private void measureHeader(RecyclerView parent) {
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // Measures again only when the available width has changed or the view asked for layout.
        // For example, a 1080 px list with 16 px padding on each side gives an exact width of 1048
        // and an unbounded height.
        if (header.getMeasuredWidth() != width || header.isLayoutRequested()) {
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
    }
}
