/*
 * Adapts a row's call action to ValueCallback. Each accepted position goes to
 * ExtensionListAdapter.onCallRequested, which drops NO_POSITION and any request made during
 * selection mode.
 */
package com.elromex.starcommon.ui.selectable.adapter;

import com.elromex.starcommon.ui.pager.ValueCallback;

final class ExtensionCallListener implements ValueCallback<Integer> {

    private final ExtensionListAdapter adapter;

    private ExtensionCallListener(ExtensionListAdapter adapter) {
        this.adapter = adapter;
    }

    public static ValueCallback<Integer> create(ExtensionListAdapter adapter) {
        return new ExtensionCallListener(adapter);
    }

    @Override
    public void accept(Integer position) {
        adapter.onCallRequested(position);
    }

}
