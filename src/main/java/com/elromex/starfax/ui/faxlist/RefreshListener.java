package com.elromex.starfax.ui.faxlist;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Turns a swipe-to-refresh gesture on the fax list into a call to FaxListFragment.verifyAccount;
 * the refresh does nothing else here.
 */
final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final FaxListFragment fragment;

    private RefreshListener(FaxListFragment fragment) {
        this.fragment = fragment;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(FaxListFragment fragment) {
        return new RefreshListener(fragment);
    }

    @Override
    public void onRefresh() {
        fragment.verifyAccount();
    }
}
