package com.elromex.starfax.ui.faxlist;

import com.elromex.starfax.ui.imaging.IndexListener;

/**
 * Forwards each index reported through IndexListener to FaxListFragment.openFax, unchanged.
 */
final class PositionCallback implements IndexListener {
    private final FaxListFragment fragment;

    private PositionCallback(FaxListFragment fragment) {
        this.fragment = fragment;
    }

    public static IndexListener create(FaxListFragment fragment) {
        return new PositionCallback(fragment);
    }

    @Override
    public void onIndexChanged(int index) {
        fragment.openFax(index);
    }
}
