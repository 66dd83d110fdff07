/*
 * Reports a 1-based current-item position and the item count of a RecyclerView to a single
 * PositionListener. The current item is the child whose decorated bounds contain the middle of the
 * layout's usable space, measured along the horizontal axis. Scrolls report only when the position
 * or count changed, while adapter removals report on every call. attach needs the adapter to be
 * set already, because it registers an observer on it; detach removes both hooks.
 */
package com.elromex.starfax.ui.sendfax;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerPositionTracker {

    private RecyclerView recyclerView;
    private PositionListener listener;

    /**
     * Remembers the last reported values so repeated scroll callbacks at the same item do not
     * notify again. getCurrentPosition never returns -1, so the first scroll always reports.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        int lastPosition = -1;
        int lastCount = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int position = getCurrentPosition();
            int count = RecyclerPositionTracker.this.recyclerView.getAdapter().getItemCount();

            if (position != lastPosition || count != lastCount) {
                lastPosition = position;
                lastCount = count;
                if (listener != null) {
                    listener.onPositionChanged(position, RecyclerPositionTracker.this.recyclerView.getAdapter().getItemCount());
                }
            }
        }
    };

    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (listener != null) {
                // Example: with 5 items, removing position 2 leaves 4; since 4 != 2, position 3 is
                // reported with size 4. Removing position 4 leaves 4, which equals positionStart,
                // so 4 (the new last item) is reported. The scroll listener's remembered values
                // are not updated here.
                int count = RecyclerPositionTracker.this.recyclerView.getAdapter().getItemCount();

                // When the removed range was not at the end, the item that took its place is
                // reported (1-based); removing the last items reports the new count.
                if (count != positionStart) {
                    positionStart = positionStart + 1;
                }

                listener.onPositionChanged(positionStart, count);
            }
        }
    };

    public void attach(RecyclerView recyclerView) {
        // Detaching first means one tracker never listens to two RecyclerViews at once.
        detach();
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(scrollListener);
        this.recyclerView.getAdapter().registerAdapterDataObserver(dataObserver);
    }

    public void detach() {
        // Does nothing when not attached; the adapter check covers a view whose adapter has since
        // been removed.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.unregisterAdapterDataObserver(dataObserver);
            }
            recyclerView = null;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("WeakerAccess")
    public int getCurrentPosition() {
        // Converts the centre child's adapter position to 1-based, falling back to its layout
        // position when the adapter position is NO_POSITION. With no centre child, it returns 1 if
        // the adapter has items and 0 if it is empty. Example: a centre child at adapter index 2
        // gives 3.
        View centerView = findCenterChild();
        if (centerView != null) {
            int position = recyclerView.getChildAdapterPosition(centerView);
            if (position == RecyclerView.NO_POSITION) {
                position = recyclerView.getChildViewHolder(centerView).getLayoutPosition();
            }
            position += 1;
            return position;
        } else {
            return recyclerView.getAdapter().getItemCount() > 0 ? 1 : 0;
        }
    }

    private View findCenterChild() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // A single visible child is taken as the centre without measuring. Otherwise the first
        // child whose decorated start..end range includes half the total space wins: with 1000 px
        // of space the centre is 500, so a child spanning 400..700 is chosen. Returns null when no
        // child covers the centre.
        if (layoutManager.getChildCount() == 1) {
            return layoutManager.getChildAt(0);
        }

        OrientationHelper orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);

        float childCenter;
        childCenter = (float) orientationHelper.getTotalSpace() / 2;

        int childCount = layoutManager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = layoutManager.getChildAt(i);

            int childEndPosition = orientationHelper.getDecoratedEnd(childView);
            int childStartPosition = orientationHelper.getDecoratedStart(childView);

            if (childStartPosition <= childCenter && childEndPosition >= childCenter) {
                return childView;
            }
        }
        return null;
    }

    /**
     * Receives a 1-based position and the adapter's item count; the position is 0 only when there
     * are no items.
     */
    public interface PositionListener {
        void onPositionChanged(int position, int size);
    }
}
