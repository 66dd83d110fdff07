package com.elromex.starcommon.ui.widget.FastScrollRecyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

import com.elromex.starcommon.R;

import java.util.List;

/**
 * Draws the section index sidebar and the selected-section overlay of a {@link FastScrollRecyclerView}.
 */
public class SectionIndexDecoration extends RecyclerView.ItemDecoration {
    private final int highlightColor;
    private final float letterSize;
    private boolean initialized;
    private int sectionCount;
    private int viewHeight;
    private int viewWidth;
    private Paint bubblePaint;
    private Paint letterPaint;
    private Paint overlayPaint;
    private Point bubbleCenter;

    public SectionIndexDecoration(Context context) {
        // The same color drives the unselected sidebar letters.
        highlightColor = ContextCompat.c(context, R.color.toolbar_back);
        letterSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources().getDisplayMetrics());
    }

    @Override
    public void a(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.a(c, parent, state);

        int viewHeight = parent.getHeight();
        int viewWidth = parent.getWidth();

        FastScrollRecyclerView fastScrollParent = (FastScrollRecyclerView) parent;

        List<String> sectionLabels = fastScrollParent.sectionLabels;
        if (sectionLabels == null || sectionLabels.size() == 0) {
            return;
        }

        // Metrics are rebuilt only when size or section count changes; the touch code reads them
        // from the parent.
        if (this.viewHeight != viewHeight || this.viewWidth != viewWidth || sectionCount != sectionLabels.size()) {
            this.viewHeight = viewHeight;
            this.viewWidth = viewWidth;
            this.sectionCount = sectionLabels.size();

            FastScrollRecyclerView.ScrollBarMetrics metrics = new FastScrollRecyclerView.ScrollBarMetrics();
            // Each slot is 25dp wide and 15dp tall. Example: at density 2 with 10 labels the bar
            // is 300px tall, centred vertically.
            metrics.width = 25 * parent.getResources().getDisplayMetrics().density;
            metrics.height = 15 * parent.getResources().getDisplayMetrics().density;

            metrics.x = parent.getRight() - metrics.width;
            metrics.y = parent.getTop() + (viewHeight - metrics.height * sectionLabels.size()) / 2f;
            fastScrollParent.metrics = metrics;
        }

        // The paints depend on the first size seen and are not rebuilt when the view is resized.
        if (!initialized) {
            initPaints(viewWidth, viewHeight);
        }

        FastScrollRecyclerView.ScrollBarMetrics metrics = fastScrollParent.metrics;
        int selectedIndex = fastScrollParent.selectedIndex;
        String selected = null;
        if (selectedIndex != -1) {
            selected = sectionLabels.get(selectedIndex);
        }

        if (selected != null && selected.length() > 0) {
            c.drawRect(0, 0, viewWidth, viewHeight, overlayPaint);
            c.drawText(selected, bubbleCenter.x, bubbleCenter.y, bubblePaint);
        }

        for (int i = 0; i < sectionLabels.size(); i++) {
            letterPaint.setTextSize(letterSize);
            if (selectedIndex == i) {
                letterPaint.setColor(Color.WHITE);
                letterPaint.setAlpha(255);
                letterPaint.setFakeBoldText(true);
                // Text is centred vertically in slot i by shifting the baseline by half of
                // (descent + ascent).
                c.drawText(sectionLabels.get(i), metrics.x + metrics.width / 2f,
                        metrics.y + parent.getPaddingTop() + metrics.height * (i + 1) - metrics.height / 2f
                                - (letterPaint.descent() + letterPaint.ascent()) / 2,
                        letterPaint);
                // The bullet is drawn at double size on the left edge of the bar to mark the
                // selection; the size is reset at the top of the next loop pass.
                letterPaint.setTextSize(letterSize * 2);
                c.drawText("•", metrics.x, metrics.y + parent.getPaddingTop() + metrics.height * (i + 1) - metrics.height / 2f
                        - (letterPaint.descent() + letterPaint.ascent()) / 2, letterPaint);

            } else {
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

    private void initPaints(int viewWidth, int viewHeight) {
        bubblePaint = new Paint();
        bubblePaint.setColor(Color.WHITE);
        bubblePaint.setAntiAlias(true);
        bubblePaint.setFakeBoldText(true);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setTextAlign(Paint.Align.CENTER);
        // The bubble text is a quarter of the view width and centred in the view.
        bubblePaint.setTextSize(viewWidth / 4);
        bubbleCenter = new Point();
        bubbleCenter.x = viewWidth / 2;
        bubbleCenter.y = (int) (viewHeight / 2 - ((bubblePaint.descent() + bubblePaint.ascent()) / 2));

        overlayPaint = new Paint();
        overlayPaint.setColor(Color.BLACK);
        overlayPaint.setAlpha(100);

        letterPaint = new Paint();
        letterPaint.setAntiAlias(true);
        letterPaint.setStyle(Paint.Style.FILL);
        letterPaint.setTextAlign(Paint.Align.CENTER);

        initialized = true;
    }

}
