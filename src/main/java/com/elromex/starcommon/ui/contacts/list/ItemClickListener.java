/*
 * Turns a tap on a user row into a User for the adapter's click callback, looking the row up
 * through the adapter's package-private fields.
 */
package com.elromex.starcommon.ui.contacts.list;

import android.view.View;

import com.elromex.starcommon.models.User;

final class ItemClickListener implements View.OnClickListener {
    private final ContactsAdapter adapter;

    private ItemClickListener(ContactsAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(ContactsAdapter adapter) {
        return new ItemClickListener(adapter);
    }

    @Override
    public void onClick(View view) {
        if (adapter.clickListener != null) {
            // The position comes from the RecyclerView stored in onAttachedToRecyclerView. Only
            // user rows carry this listener, so the cast holds.
            int pos = adapter.recyclerView.getChildAdapterPosition(view);
            User user = ((UserSectionList.UserItem) adapter.userList.getItem(pos)).user;
            adapter.clickListener.accept(user);
        }
    }
}
