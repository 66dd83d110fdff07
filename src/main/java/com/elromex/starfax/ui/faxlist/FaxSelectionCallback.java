/*
 * Passes each position a holder reports as selected or deselected straight to
 * FaxAdapter.toggleSelection, which adds or removes it.
 */
package com.elromex.starfax.ui.faxlist;

import com.elromex.starfax.ui.imaging.ResultListener;

final class FaxSelectionCallback implements ResultListener<Integer> {

    private final FaxAdapter adapter;

    private FaxSelectionCallback(FaxAdapter adapter) {
        this.adapter = adapter;
    }

    public static ResultListener<Integer> create(FaxAdapter adapter) {
        return new FaxSelectionCallback(adapter);
    }

    @Override
    public void onResult(Integer result, boolean selected) {
        adapter.toggleSelection(result, selected);
    }
}
