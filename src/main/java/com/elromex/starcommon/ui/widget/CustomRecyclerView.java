/*
 * A RecyclerView that shows an optional empty view while there is no adapter or the adapter has
 * zero items, and hides it otherwise. An observer registered on the current adapter re-checks this
 * after full changes, inserts and removes. setAdapter and setEmptyView also re-check immediately.
 */
package com.elromex.starcommon.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class CustomRecyclerView extends RecyclerView {
	private View emptyView;
	/**
	 * Item-change and move callbacks are left at their defaults because they do not alter the item
	 * count.
	 */
	private AdapterDataObserver adapterObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			updateEmptyState();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			updateEmptyState();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			updateEmptyState();
		}
	};

	public CustomRecyclerView(Context context) {
		this(context, null);
	}

	public CustomRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public View getEmptyView() {
		return emptyView;
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		// Only an AUTO accessibility setting is raised to YES; any explicit choice already made on
		// the empty view is kept.
		if (this.emptyView != null && this.emptyView.getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
			this.emptyView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
		updateEmptyState();
	}

	@Override
	public void setAdapter(Adapter adapter) {
		Adapter oldAdapter = getAdapter();
		// The observer moves from the old adapter to the new one, so only the current adapter's
		// changes are reported. The old adapter must be read before super.setAdapter replaces it.
		if (oldAdapter != null) {
			oldAdapter.unregisterAdapterDataObserver(adapterObserver);
		}
		if (adapter != null) {
			adapter.registerAdapterDataObserver(adapterObserver);
		}
		super.setAdapter(adapter);
		updateEmptyState();
	}

	private void updateEmptyState() {
		// When emptyView is null, nothing is changed.
		if (this.getAdapter() == null || this.getAdapter().getItemCount() == 0) {
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}
}
