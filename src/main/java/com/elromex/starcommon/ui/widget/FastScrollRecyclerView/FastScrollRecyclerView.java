package com.elromex.starcommon.ui.widget.FastScrollRecyclerView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView with an alphabetical scroller along the right side.
 */
public class FastScrollRecyclerView extends RecyclerView {
    /**
     * -1 means no sidebar drag in progress; otherwise it is an index into sectionLabels.
     */
    int selectedIndex = -1;
    List<String> sectionLabels;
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
        // Until the adapter supplies sections and the decoration has computed metrics, touches are
        // handled normally.
        if (sectionIndices == null || sectionLabels == null || metrics == null) {
            return super.onTouchEvent(e);
        }

        float x = e.getX();
        float y = e.getY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A drag that started on the bar keeps tracking even when the finger leaves it.
                // The index is then clamped, so dragging above selects the first label and below
                // selects the last.
                if (selectedIndex != -1 || (x >= metrics.x && y >= metrics.y
                        && y <= metrics.y + metrics.height * sectionLabels
                        .size())) {
                    selectedIndex =
                            (int) ((y - metrics.y) / metrics.height);
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    if (selectedIndex >= sectionLabels.size()) {
                        selectedIndex = sectionLabels.size() - 1;
                    }

                    // A label missing from the map scrolls to position 0. The +1 offsets the
                    // target past the section start.
                    int selectedPosition = sectionIndices.containsKey(sectionLabels.get(selectedIndex)) ? sectionIndices.get(sectionLabels.get(selectedIndex)) : 0;

                    ((LinearLayoutManager) getLayoutManager())
                            .b(selectedPosition + 1, getTop());

                    invalidate();
                    return true;
                } else {
                    return super.onTouchEvent(e);
                }
            case MotionEvent.ACTION_UP:
                if (selectedIndex != -1) {
                    selectedIndex = -1;
                    invalidate();
                    return true;
                } else {
                    return super.onTouchEvent(e);
                }
            // Cancel and other actions are consumed and selectedIndex is not reset, so a cancelled
            // drag can stay highlighted.
            default:
                return true;
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // The observer is moved to the new adapter so changes from the old one stop rebuilding
            // the labels.
            oldAdapter.b(adapterObserver);
        }

        if (adapter != null) {
            adapter.a(adapterObserver);
            // The adapter must implement SectionedAdapter, or the cast throws.
            setupThings((SectionedAdapter) adapter);
        }

        super.setAdapter(adapter);
    }

    private AdapterDataObserver adapterObserver
            = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            setupThings((SectionedAdapter) getAdapter());
        }

        @Override
        public void a(int positionStart, int itemCount) {
            setupThings((SectionedAdapter) getAdapter());
        }

        @Override
        public void b(int positionStart, int itemCount) {
            setupThings((SectionedAdapter) getAdapter());
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            setupThings((SectionedAdapter) getAdapter());
        }

        @Override
        public void c(int positionStart, int itemCount) {
            setupThings((SectionedAdapter) getAdapter());
        }
    };

    /**
     * Labels are the map keys in natural String order, so uppercase sorts before lowercase. A null
     * map leaves the previous labels in place.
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
     * Bar position in parent coordinates, with height being the height of one label slot.
     */
    static class ScrollBarMetrics {
        public float x;
        public float y;
        public float width;
        public float height;
    }
}
