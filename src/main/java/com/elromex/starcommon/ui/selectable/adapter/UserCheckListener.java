/*
 * Adapts a row's check-box event to ValueCallback. Each position goes to
 * UserListAdapter.onItemChecked, which passes it to the checked listener if one is set.
 */
package com.elromex.starcommon.ui.selectable.adapter;

import com.elromex.starcommon.ui.pager.ValueCallback;

final class UserCheckListener implements ValueCallback<Integer> {

    private final UserListAdapter adapter;

    private UserCheckListener(UserListAdapter adapter) {
        this.adapter = adapter;
    }

    public static ValueCallback<Integer> create(UserListAdapter adapter) {
        return new UserCheckListener(adapter);
    }

    @Override
    public void accept(Integer position) {
        adapter.onItemChecked(position);
    }

}
