/*
 * Adapts a row's click event to ValueCallback. Each position goes to
 * UserListAdapter.onItemClicked, which hands that row's User to the click listener and announces
 * the removal.
 */
package com.elromex.starcommon.ui.selectable.adapter;

import com.elromex.starcommon.ui.pager.ValueCallback;

final class UserClickListener implements ValueCallback<Integer> {

    private final UserListAdapter adapter;

    private UserClickListener(UserListAdapter adapter) {
        this.adapter = adapter;
    }

    public static ValueCallback<Integer> create(UserListAdapter adapter) {
        return new UserClickListener(adapter);
    }

    @Override
    public void accept(Integer position) {
        adapter.onItemClicked(position);
    }

}
