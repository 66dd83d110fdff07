/*
 * Adapts a row's tap to ValueCallback. The position goes to UserListAdapter.onItemTapped, which
 * closes an open row, toggles selection, or reports the tapped User.
 */
package com.elromex.starcommon.ui.selectable.adapter;

import com.elromex.starcommon.ui.pager.ValueCallback;

final class UserToggleListener implements ValueCallback<Integer> {

    private final UserListAdapter adapter;

    private UserToggleListener(UserListAdapter adapter) {
        this.adapter = adapter;
    }

    public static ValueCallback<Integer> create(UserListAdapter adapter) {
        return new UserToggleListener(adapter);
    }

    @Override
    public void accept(Integer position) {
        adapter.onItemTapped(position);
    }

}
