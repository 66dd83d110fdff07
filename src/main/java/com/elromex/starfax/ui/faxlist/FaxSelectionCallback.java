package com.elromex.starfax.ui.faxlist;

import com.elromex.starfax.ui.imaging.ResultListener;

/**
 * Bridges a holder's selection result to the adapter; the result must be an Integer.
 */
final class FaxSelectionCallback implements ResultListener {

    private final FaxAdapter adapter;

    private FaxSelectionCallback(FaxAdapter adapter) {
        this.adapter = adapter;
    }

    public static ResultListener create(FaxAdapter adapter) {
        return new FaxSelectionCallback(adapter);
    }

    @Override
    public void onResult(Object result, boolean selected) {
        // A result that is not an Integer throws ClassCastException.
        adapter.toggleSelection((Integer) result, selected);
    }
}
