/*
 * Base class for pages shown by PagerFragment: it holds the PagerCallback the pager injects,
 * through which a page pushes a new page or changes its title, and adds a full-size black backdrop
 * that FadeTransformer dims.
 */
package com.elromex.starcommon.ui.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

public abstract class PageFragment extends Fragment {
	private PagerFragment.PagerCallback pagerCallback;

	final void setPagerCallback(PagerFragment.PagerCallback pagerCallback) {
		this.pagerCallback = pagerCallback;
	}

	public final PagerFragment.PagerCallback getPagerCallback() {
		return pagerCallback;
	}

	public abstract void applyPageState(Bundle args);

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (view.getTag() == null) {
			// Black overlay whose alpha the pager's transformer animates to dim this page
			View backdrop = new View(getActivity());
			backdrop.setBackgroundColor(0xFF000000);
			// The page's root view must be a ViewGroup, or this cast throws ClassCastException;
			// the backdrop is opaque black until the transformer sets its alpha.
			ViewGroup root = (ViewGroup) view;
			root.addView(backdrop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			view.setTag(backdrop);
		}
	}

	/**
	 * Returning true makes PagerFragment.goBack leave the pager where it is.
	 */
	public boolean consumesBack() {
		return false;
	}
}
