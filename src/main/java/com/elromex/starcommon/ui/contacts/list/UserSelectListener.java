package com.elromex.starcommon.ui.contacts.list;

import android.os.Bundle;

import com.elromex.starcommon.models.User;
import com.elromex.starcommon.ui.pager.ValueCallback;

/**
 * Opens page 2 with the chosen user's ID under "userID".
 */
final class UserSelectListener implements ValueCallback {
    private final ContactsFragment fragment;

    private UserSelectListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    public static ValueCallback create(ContactsFragment fragment) {
        return new UserSelectListener(fragment);
    }

    @Override
    public void accept(Object value) {
        // Only Users are delivered, since the adapter's click listener passes UserItem.user.
        User user = (User) value;
        Bundle args = new Bundle();
        args.putInt("userID", user.getId());
        fragment.getPagerCallback().onNewPage(2, args);
    }
}
