/*
 * Draws a horizontal row of text segments with one selected at a time. Construction reads segment
 * names, left, center and right backgrounds and a text color list from attributes, then sets the
 * segment count and the texts. Each segment is a TextView child, and its activated state marks the
 * selection. Clicks and setActiveSegment both go through selectSegmentView, which moves the
 * activated flag and notifies the listener only when the selection changes. onMeasure splits the
 * width evenly among the children and forces the height.
 */
package com.elromex.starcommon.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elromex.starcommon.R;

public class SegmentWidget extends LinearLayout {

    /**
     * Index of the activated child; setSegmentsCount resets it to 0.
     */
    private int activeSegment;
    /**
     * Read by createSegmentView to give the last new child the right-end background.
     */
    private int segmentsCount;
    private ColorStateList textColors;
    private Drawable leftBackground, centerBackground, rightBackground;

    private OnSegmentSelectedListener segmentListener;

    public SegmentWidget(Context context) {
        this(context, null);
    }

    public SegmentWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // DefaultSegmentStyle supplies values when neither the layout nor the theme attribute
        // does.
        readAttributes(context, attrs, defStyleAttr, R.style.DefaultSegmentStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SegmentWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.SegmentWidget, defStyleAttr,
                defStyleRes);
        String[] segmentNames = null;
        // Without a names array the widget gets two segments labelled "Segment 0" and "Segment 1".
        int segmentNamesId = typedArray.getResourceId(R.styleable.SegmentWidget_segmentsName, 0);
        if (segmentNamesId != 0) {
            segmentNames = context.getResources().getStringArray(segmentNamesId);
        }
        int segmentLeftBackgroundId = typedArray.getResourceId(R.styleable.SegmentWidget_segmentLeftBackground, 0);
        if (segmentLeftBackgroundId != 0) leftBackground = ContextCompat.getDrawable(context, segmentLeftBackgroundId);
        int segmentRightBackgroundId = typedArray.getResourceId(R.styleable.SegmentWidget_segmentRightBackground, 0);
        if (segmentRightBackgroundId != 0) rightBackground = ContextCompat.getDrawable(context, segmentRightBackgroundId);
        int segmentCenterBackgroundId = typedArray.getResourceId(R.styleable.SegmentWidget_segmentCenterBackground, 0);
        if (segmentCenterBackgroundId != 0) centerBackground = ContextCompat.getDrawable(context, segmentCenterBackgroundId);
        textColors = typedArray.getColorStateList(R.styleable.SegmentWidget_segmentTextColor);
        if (textColors == null) {
            // Falls back to opaque black when no text color is given.
            textColors = ColorStateList.valueOf(0xFF000000);
        }
        typedArray.recycle();

        // The count must be set before the texts, because setSegmentText throws for an index with
        // no child yet.
        setSegmentsCount(segmentNames != null ? segmentNames.length : 2);

        if (segmentNames != null) {
            for (int i = 0; i < segmentNames.length; i++) {
                setSegmentText(i, segmentNames[i]);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                // Limits are in raw pixels: AT_MOST caps at 50 and UNSPECIFIED uses 50. For
                // example, AT_MOST 200 gives 50, and EXACTLY 200 gives 200.
                height = Math.min(50, MeasureSpec.getSize(heightMeasureSpec));
                break;
            case MeasureSpec.EXACTLY:
                height = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                height = 50;
                break;
        }
        int width;
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                width = Math.min(150, MeasureSpec.getSize(widthMeasureSpec));
                break;
            case MeasureSpec.EXACTLY:
                width = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                width = 150;
                break;
        }
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            ((LayoutParams) getChildAt(i).getLayoutParams()).width = width / childCount;
        }
        // The height is forced to EXACTLY so the children's MATCH_PARENT height resolves to it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setSegmentsCount(int segmentsCount) {
        // Counts below two are raised to two, so a left and a right end always exist.
        if (segmentsCount < 2) {
            segmentsCount = 2;
        }
        int prevSegments = this.segmentsCount;
        this.segmentsCount = segmentsCount;
        int viewsCount = getChildCount();
        if (viewsCount > 0) {
            // The first segment is activated below, so the active one is deactivated first.
            getChildAt(activeSegment).setActivated(false);
        }
        if (segmentsCount > viewsCount) {
            for (int i = viewsCount; i < segmentsCount; i++) {
                // createSegmentView reads getChildCount, so each background depends on the index
                // at creation. Going from 2 to 4, view 2 gets the center background and view 3 the
                // right one.
                addView(createSegmentView(getContext()));
            }
            if (prevSegments >= 2) {
                // The old last child held the right-end background and is now in the middle.
                getChildAt(prevSegments - 1).setBackground(centerBackground);
            }
        } else if (segmentsCount < viewsCount) {
            // Removes from index segmentsCount - 1, so the old last view survives as the new last
            // one and keeps the right-end background.
            removeViews(segmentsCount - 1, viewsCount - segmentsCount);
            getChildAt(segmentsCount - 1).setBackground(rightBackground);
        }
        // Selection always returns to the first segment, and the listener is not called.
        this.activeSegment = 0;
        getChildAt(activeSegment).setActivated(true);
    }

    public int getActiveSegment() {
        return activeSegment;
    }

    public void setActiveSegment(int activeSegment) {
        selectSegmentAt(activeSegment);
    }

    public void setSegmentText(int segment, String text) {
        // Rejects indexes with no segment view rather than failing later on a null child.
        if (segment < 0 || segment >= getChildCount()) {
            throw new IndexOutOfBoundsException("No segment found at position: " + segment + ", segments count: " + getChildCount());
        }
        View view = getChildAt(segment);
        ((TextView) view).setText(text);
    }

    public void setOnSegmentSelectedListener(OnSegmentSelectedListener segmentSelectedListener) {
        segmentListener = segmentSelectedListener;
    }

    private TextView createSegmentView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // Default label from the child index the view is about to take.
        textView.setText("Segment " + getChildCount());
        textView.setTextColor(textColors);
        if (getChildCount() == 0) {
            textView.setBackground(leftBackground);
        } else if (getChildCount() == segmentsCount - 1) {
            textView.setBackground(rightBackground);
        } else {
            textView.setBackground(centerBackground);
        }
        textView.setOnClickListener(v -> selectSegmentView(v));
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return textView;
    }

    private void selectSegmentAt(int position) {
        View segmentView = getChildAt(position);
        selectSegmentView(segmentView);
    }

    final void selectSegmentView(View view) {
        // Finds the index from the view, so clicks and setActiveSegment share one path. Selecting
        // the current segment returns early, so the listener never sees a repeat.
        int selected = indexOfChild(view);
        if (selected == activeSegment) {
            return;
        }
        getChildAt(activeSegment).setActivated(false);
        view.setActivated(true);
        this.activeSegment = selected;
        if (segmentListener != null) {
            segmentListener.onSegmentSelected(activeSegment);
        }
    }

    public interface OnSegmentSelectedListener {
        void onSegmentSelected(int position);
    }
}
