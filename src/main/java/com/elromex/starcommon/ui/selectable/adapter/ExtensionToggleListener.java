/*
 * Adapts a row's tap to ValueCallback. The position goes to ExtensionListAdapter.onItemTapped,
 * which closes an open swiped row, or toggles selection in selection mode, or otherwise reports
 * the tapped Extension.
 */
package com.elromex.starcommon.ui.selectable.adapter;

import com.elromex.starcommon.ui.pager.ValueCallback;

final class ExtensionToggleListener implements ValueCallback<Integer> {

    private final ExtensionListAdapter adapter;

    private ExtensionToggleListener(ExtensionListAdapter adapter) {
        this.adapter = adapter;
    }

    public static ValueCallback<Integer> create(ExtensionListAdapter adapter) {
        return new ExtensionToggleListener(adapter);
    }

    @Override
    public void accept(Integer position) {
        adapter.onItemTapped(position);
    }

}
