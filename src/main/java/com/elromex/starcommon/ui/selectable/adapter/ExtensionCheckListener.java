/*
 * Adapts a row's check-box event to ValueCallback. Each accepted position goes to
 * ExtensionListAdapter.onItemChecked, which hands it unchanged to the checked listener if one is
 * set.
 */
package com.elromex.starcommon.ui.selectable.adapter;

import com.elromex.starcommon.ui.pager.ValueCallback;

final class ExtensionCheckListener implements ValueCallback<Integer> {

    private final ExtensionListAdapter adapter;

    private ExtensionCheckListener(ExtensionListAdapter adapter) {
        this.adapter = adapter;
    }

    public static ValueCallback<Integer> create(ExtensionListAdapter adapter) {
        return new ExtensionCheckListener(adapter);
    }

    @Override
    public void accept(Integer position) {
        adapter.onItemChecked(position);
    }

}
