/*
 * Adds a touchable alphabetical index bar along a RecyclerView's right edge. setAdapter and an
 * AdapterDataObserver pull the section-to-position map from a SectionedAdapter and keep its keys
 * sorted in sectionLabels. SectionIndexDecoration, added as an item decoration, lays the bar out
 * into the shared metrics and draws it. onTouchEvent reads those metrics to map a touch to a
 * section and scroll the LinearLayoutManager there. Because metrics is set only in onDrawOver,
 * touches go to the list until the decoration has drawn at least one label.
 */
package com.elromex.starcommon.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.elromex.starcommon.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView with an alphabetical scroller along the right side.
 */
public class FastScrollRecyclerView extends RecyclerView {
    /**
     * Index into sectionLabels of the section held during a drag, or -1 when none is held; the
     * decoration reads it to highlight that label and dim the list.
     */
    int selectedIndex = -1;
    /**
     * Keys of sectionIndices in natural String order, so the bar is sorted whatever order the map
     * iterates in.
     */
    List<String> sectionLabels;
    /**
     * Written by SectionIndexDecoration.onDrawOver; it stays null until that decoration has drawn
     * with at least one label.
     */
    ScrollBarMetrics metrics;
    private Map<String, Integer> sectionIndices;

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Without a section map, labels and a laid-out bar there is nothing to hit-test, so every
        // touch goes to the normal list handling.
        if (sectionIndices == null || sectionLabels == null || metrics == null) {
            return super.onTouchEvent(e);
        }

        float x = e.getX();
        float y = e.getY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Once a drag holds a section, every move keeps driving the bar wherever the
                // finger goes; otherwise only a touch inside the bar's column, between metrics.y
                // and metrics.y plus one slot height per label, starts one.
                if (selectedIndex != -1 || (x >= metrics.x && y >= metrics.y
                        && y <= metrics.y + metrics.height * sectionLabels
                        .size())) {
                    // Slot from vertical offset, then clamped: metrics.y 100, slot height 30 and y
                    // 175 give (int)(75 / 30) = 2, and a drag above or below the bar settles on
                    // the first or last label.
                    selectedIndex =
                            (int) ((y - metrics.y) / metrics.height);
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    if (selectedIndex >= sectionLabels.size()) {
                        selectedIndex = sectionLabels.size() - 1;
                    }

                    // A label absent from the map falls back to position 0; the list is then
                    // scrolled so that position plus one is at the top with no offset.
                    int selectedPosition = sectionIndices.containsKey(sectionLabels.get(selectedIndex)) ? sectionIndices.get(sectionLabels.get(selectedIndex)) : 0;

                    ((LinearLayoutManager) getLayoutManager())
                            .scrollToPositionWithOffset(selectedPosition + 1, 0);

                    // Redraws so the decoration moves the highlight and shows the held label.
                    invalidate();
                    return true;
                } else {
                    return super.onTouchEvent(e);
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selectedIndex != -1) {
                    selectedIndex = -1;
                    // A drag that began over a row was also taken by the list as its own scroll;
                    // it is set idle again, or it would hold the next touch and defer reloads.
                    stopScroll();
                    invalidate();
                    return true;
                } else {
                    return super.onTouchEvent(e);
                }
            // Other actions are consumed.
            default:
                // This includes ACTION_POINTER_DOWN and ACTION_POINTER_UP from a second finger,
                // which never reach the list's own handling.
                return true;
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The observer moves to the new adapter, so changes in a replaced adapter no longer
        // rebuild the labels.
        RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }

        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
            // The cast requires any non-null adapter to implement SectionedAdapter; otherwise it
            // throws ClassCastException.
            setupThings((SectionedAdapter) adapter);
        }

        super.setAdapter(adapter);
    }

    /**
     * Every kind of change rebuilds the map and labels from scratch, since an insert, move or
     * removal can shift where sections start.
     */
    private AdapterDataObserver adapterObserver
            = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            setupThings((SectionedAdapter) getAdapter());
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            setupThings((SectionedAdapter) getAdapter());
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            setupThings((SectionedAdapter) getAdapter());
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            setupThings((SectionedAdapter) getAdapter());
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            setupThings((SectionedAdapter) getAdapter());
        }
    };

    /**
     * A null adapter leaves both fields as they were. A null map clears sectionIndices but keeps
     * the old labels, and onTouchEvent then passes touches to the list because sectionIndices is
     * null.
     */
    private void setupThings(SectionedAdapter adapter) {
        if (adapter == null) return;
        sectionIndices = adapter.getSectionIndices();
        if (sectionIndices == null) return;
        ArrayList<String> sectionList = new ArrayList<>(sectionIndices.keySet());
        Collections.sort(sectionList);
        sectionLabels = sectionList;
    }

    /**
     * Bar position in the list's own coordinates, with height being the height of one label slot.
     */
    static class ScrollBarMetrics {
        public float x;
        public float y;
        public float width;
        public float height;
    }

    /**
     * An adapter which can provide section indices for a fast scroll sidebar.
     */
    public interface SectionedAdapter {

        /**
         * Gets a mapping from the human readable section name to its starting position in the
         * collection.
         *
         * @return a mapping from the human readable section name to its starting position in the
         * collection.
         */
        Map<String, Integer> getSectionIndices();
    }

    /**
     * Draws the section index sidebar and the selected-section overlay of a {@link FastScrollRecyclerView}.
     */
    public static class SectionIndexDecoration extends RecyclerView.ItemDecoration {
        /**
         * Colour of unselected labels, read once from the toolbar_back colour resource.
         */
        private final int highlightColor;
        /**
         * 13dp in pixels for label text; the dot beside the held label uses twice this size.
         */
        private final float letterSize;
        private boolean initialized;
        /**
         * Together with viewHeight and viewWidth, this records the last layout; a change in any of
         * them recomputes the bar metrics.
         */
        private int sectionCount;
        private int viewHeight;
        private int viewWidth;
        /**
         * Created on the first draw by initPaints, not in the constructor.
         */
        private Paint bubblePaint;
        private Paint letterPaint;
        private Paint overlayPaint;
        private Point bubbleCenter;

        public SectionIndexDecoration(Context context) {
            highlightColor = ContextCompat.getColor(context, R.color.toolbar_back);
            letterSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources().getDisplayMetrics());
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            int viewHeight = parent.getHeight();
            int viewWidth = parent.getWidth();

            FastScrollRecyclerView fastScrollParent = (FastScrollRecyclerView) parent;

            List<String> sectionLabels = fastScrollParent.sectionLabels;
            if (sectionLabels == null || sectionLabels.size() == 0) {
                return;
            }

            // Rebuilds the bar only when the list size or label count has changed since the last
            // draw, for example after a rotation or an adapter update.
            if (this.viewHeight != viewHeight || this.viewWidth != viewWidth || sectionCount != sectionLabels.size()) {
                this.viewHeight = viewHeight;
                this.viewWidth = viewWidth;
                this.sectionCount = sectionLabels.size();

                FastScrollRecyclerView.ScrollBarMetrics metrics = new FastScrollRecyclerView.ScrollBarMetrics();
                // The bar is 25dp wide with 15dp per label. At density 2 with 10 labels in a
                // 1000px-tall list, that gives width 50, slot height 30, x = viewWidth - 50 and y
                // = (1000 - 300) / 2 = 350, which centres the bar vertically.
                metrics.width = 25 * parent.getResources().getDisplayMetrics().density;
                metrics.height = 15 * parent.getResources().getDisplayMetrics().density;

                metrics.x = viewWidth - metrics.width;
                metrics.y = (viewHeight - metrics.height * sectionLabels.size()) / 2f;
                fastScrollParent.metrics = metrics;
            }

            // Paints and the bubble position are sized from the view size at the first draw; later
            // size changes reuse them.
            if (!initialized) {
                initPaints(viewWidth, viewHeight);
            }

            FastScrollRecyclerView.ScrollBarMetrics metrics = fastScrollParent.metrics;
            int selectedIndex = fastScrollParent.selectedIndex;
            String selected = null;
            if (selectedIndex != -1) {
                selected = sectionLabels.get(selectedIndex);
            }

            // While a section is held, the whole list is dimmed and its label is drawn large in
            // the middle.
            if (selected != null && selected.length() > 0) {
                c.drawRect(0, 0, viewWidth, viewHeight, overlayPaint);
                c.drawText(selected, bubbleCenter.x, bubbleCenter.y, bubblePaint);
            }

            for (int i = 0; i < sectionLabels.size(); i++) {
                // The size is reset on each pass because the held-label branch doubles it for the
                // dot.
                letterPaint.setTextSize(letterSize);
                if (selectedIndex == i) {
                    // setColor also replaces the alpha, so alpha is set after the colour in both
                    // branches.
                    letterPaint.setColor(Color.WHITE);
                    letterPaint.setAlpha(255);
                    letterPaint.setFakeBoldText(true);
                    // Centres the text on the slot middle, metrics.y + paddingTop + height * (i +
                    // 0.5), by subtracting half of descent plus ascent, instead of leaving the
                    // text sitting on its baseline there.
                    c.drawText(sectionLabels.get(i), metrics.x + metrics.width / 2f,
                            metrics.y + parent.getPaddingTop() + metrics.height * (i + 1) - metrics.height / 2f
                                    - (letterPaint.descent() + letterPaint.ascent()) / 2,
                            letterPaint);
                    letterPaint.setTextSize(letterSize * 2);
                    // The dot is centred on the bar's left edge at twice the label size; its
                    // vertical shift uses the metrics of that larger size.
                    c.drawText("•", metrics.x, metrics.y + parent.getPaddingTop() + metrics.height * (i + 1) - metrics.height / 2f
                            - (letterPaint.descent() + letterPaint.ascent()) / 2, letterPaint);

                } else {
                    // Unselected labels use the resource colour at alpha 200 of 255, without fake
                    // bold.
                    letterPaint.setColor(highlightColor);
                    letterPaint.setAlpha(200);
                    letterPaint.setFakeBoldText(false);
                    c.drawText(sectionLabels.get(i), metrics.x + metrics.width / 2f,
                            metrics.y + parent.getPaddingTop() + metrics.height * (i + 1) - metrics.height / 2f
                                    - (letterPaint.descent() + letterPaint.ascent()) / 2,
                            letterPaint);
                }
            }
        }

        /**
         * Bubble text is a quarter of the view width (integer division) and is centred on the view
         * middle, so a 1080px-wide list gets 270px text at x 540. The y position is shifted by
         * half of descent plus ascent so the text is centred vertically.
         */
        private void initPaints(int viewWidth, int viewHeight) {
            bubblePaint = new Paint();
            bubblePaint.setColor(Color.WHITE);
            bubblePaint.setAntiAlias(true);
            bubblePaint.setFakeBoldText(true);
            bubblePaint.setStyle(Paint.Style.FILL);
            bubblePaint.setTextAlign(Paint.Align.CENTER);
            bubblePaint.setTextSize(viewWidth / 4);
            bubbleCenter = new Point();
            bubbleCenter.x = viewWidth / 2;
            bubbleCenter.y = (int) (viewHeight / 2 - ((bubblePaint.descent() + bubblePaint.ascent()) / 2));

            overlayPaint = new Paint();
            overlayPaint.setColor(Color.BLACK);
            // Black at alpha 100 of 255 dims the list behind the bubble.
            overlayPaint.setAlpha(100);

            letterPaint = new Paint();
            letterPaint.setAntiAlias(true);
            letterPaint.setStyle(Paint.Style.FILL);
            letterPaint.setTextAlign(Paint.Align.CENTER);

            initialized = true;
        }

    }
}
