/*
 * Draws section headers and dividers over a RecyclerView whose adapter is a SectionAdapter and
 * whose children use SectionViewHolders. getItemOffsets reserves headerHeight pixels above each
 * item that starts a section and bottomSpacing below items. onDrawOver paints into those gaps,
 * then pins a header band that carries the topmost child's section title. The adapter decides
 * where a section starts by comparing adjacent item titles.
 */
package com.elromex.starcommon.ui.sticky;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private int headerHeight;
    private int bottomSpacing;
    private float textBaseline;
    private int textStart;
    private Paint dividerPaint;
    private Paint headerPaint;
    private Paint textPaint;

    public StickyHeaderDecoration(int bottomSpacing, int textStart, float textSize, int headerHeight) {
        this.headerHeight = headerHeight;
        this.bottomSpacing = bottomSpacing;
        this.textStart = textStart;


        dividerPaint = new Paint();
        dividerPaint.setColor(0xFFE0E0E0);
        headerPaint = new Paint();
        headerPaint.setColor(0xFFF7F7F7);

        textPaint = new Paint();
        textPaint.setColor(0xFF232323);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);

        // Ascent is negative, so subtracting half of descent plus ascent centres the glyphs in the
        // band: with headerHeight 40, ascent -12 and descent 3 the baseline is 20 + 4.5 = 24.5.
        textBaseline = headerHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        if (isSectionHeader(parent, pos)) {
            outRect.top = headerHeight;
        }
        int itemCount = parent.getAdapter().getItemCount();
        if (pos < itemCount) {
            outRect.bottom = bottomSpacing;
        }
    }

    // Draws section headers and dividers, then pins the header of the topmost section
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        SectionViewHolder holder = null;
        int lastHolderY = 0;

        int childCount = parent.getChildCount();
        // Children are walked from bottom to top, so lastHolderY ends at the highest header drawn
        // and holder ends as child 0, whose section is the one pinned.
        for (int i = childCount - 1; i >= 0; i--) {
            final View view = parent.getChildAt(i);

            float look = view.getTop();
            holder = (SectionViewHolder) parent.getChildViewHolder(view);
            int pos = parent.getChildAdapterPosition(view);
            if (pos == RecyclerView.NO_POSITION) {
                continue;
            }


            if (isSectionHeader(parent, pos)) {
                look -= headerHeight;
                // Headers that would reach above the top of the list are not drawn here; the
                // pinned band covers that area instead.
                if (look>0) {
                    c.drawRect(left, look, right, view.getTop(), headerPaint);
                    c.drawText(holder.getSection(), textStart, look + textBaseline, textPaint);
                    lastHolderY = (int) look;
                }
            } else {
                look -= bottomSpacing;
                c.drawRect(left + view.getPaddingLeft() * 1.5f, look, right, view.getTop(), dividerPaint);
            }
        }

        if (holder != null && !TextUtils.isEmpty(holder.getSection())) {
            // A section header close to the top pushes the pinned band up: with headerHeight 40
            // and lastHolderY 25, the band spans 0 to 25 and its text baseline sits 15 pixels
            // above its usual place.
            if (lastHolderY > 0) {
                int y = Math.min(headerHeight, lastHolderY);
                c.drawRect(left, 0, right, y, headerPaint);
                c.drawText(holder.getSection(), textStart, y - headerHeight + textBaseline, textPaint);
            } else {
                c.drawRect(left, 0, right, headerHeight, headerPaint);
                c.drawText(holder.getSection(), textStart, textBaseline, textPaint);
            }
        }
    }

    /**
     * The attached adapter must be a SectionAdapter, or this cast throws.
     */
    private boolean isSectionHeader(RecyclerView parent, int itemPosition) {
        return ((SectionAdapter) parent.getAdapter()).isSectionStart(itemPosition);
    }
}
