/*
 * Click listener that hands every click to PagerFragment.goBack, where the current page may
 * consume it before the pager scrolls one page back.
 */
package com.elromex.starcommon.ui.pager;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	private final PagerFragment pagerFragment;

	private BackClickListener(PagerFragment pagerFragment) {
		this.pagerFragment = pagerFragment;
	}

	public static View.OnClickListener create(PagerFragment pagerFragment) {
		return new BackClickListener(pagerFragment);
	}

	@Override
	public void onClick(View v) {
		pagerFragment.goBack();
	}
}
