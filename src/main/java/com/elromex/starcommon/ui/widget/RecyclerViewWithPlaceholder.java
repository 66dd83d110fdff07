/*
 * Shows a separate placeholder view when the list has no adapter or its adapter has zero items,
 * and hides it otherwise. A data observer, moved from the old adapter to the new one in
 * setAdapter, rechecks the count on full changes, insertions and removals. setEmptyView and
 * setAdapter also check at once.
 */
package com.elromex.starcommon.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewWithPlaceholder extends RecyclerView {


    private View emptyView;
    /**
     * Only callbacks that can change the item count are overridden; range changes and moves keep
     * the count.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyViewVisibility();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyViewVisibility();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyViewVisibility();
        }
    };

    public RecyclerViewWithPlaceholder(Context context) {
        this(context, null);
    }

    public RecyclerViewWithPlaceholder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewWithPlaceholder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        if (this.emptyView != null) {
            final int importantForAccessibility = this.emptyView.getImportantForAccessibility();
            // Raises AUTO to YES so the placeholder is reported to accessibility services, and
            // leaves an explicit setting alone.
            if (importantForAccessibility == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
                this.emptyView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
        updateEmptyViewVisibility();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregisters before super.setAdapter, while getAdapter still returns the old adapter.
        final RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }

        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }

        super.setAdapter(adapter);

        // Runs after super.setAdapter so getAdapter returns the new adapter.
        updateEmptyViewVisibility();
    }

    private void updateEmptyViewVisibility() {
        if (getAdapter() == null || getAdapter().getItemCount() == 0) {
            // With no placeholder set, nothing is shown or hidden.
            if (emptyView != null) {
                emptyView.setVisibility(VISIBLE);
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(GONE);
            }
        }
    }
}
