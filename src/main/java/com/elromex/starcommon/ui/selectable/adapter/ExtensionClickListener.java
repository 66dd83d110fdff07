/*
 * Adapts a row's click event to ValueCallback. Each accepted position goes to
 * ExtensionListAdapter.onItemClicked, which passes that row's Extension to the click listener and
 * then announces the position's removal.
 */
package com.elromex.starcommon.ui.selectable.adapter;

import com.elromex.starcommon.ui.pager.ValueCallback;

final class ExtensionClickListener implements ValueCallback<Integer> {

    private final ExtensionListAdapter adapter;

    private ExtensionClickListener(ExtensionListAdapter adapter) {
        this.adapter = adapter;
    }

    public static ValueCallback<Integer> create(ExtensionListAdapter adapter) {
        return new ExtensionClickListener(adapter);
    }

    @Override
    public void accept(Integer position) {
        adapter.onItemClicked(position);
    }

}
