/*
 * Opens a page for the tapped user by passing its id under "userID" to the fragment's pager
 * callback, together with the value 2.
 */
package com.elromex.starcommon.ui.contacts.list;

import android.os.Bundle;

import com.elromex.starcommon.models.User;
import com.elromex.starcommon.ui.pager.ValueCallback;

final class UserSelectListener implements ValueCallback<User> {
    private final ContactsFragment fragment;

    private UserSelectListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    public static ValueCallback<User> create(ContactsFragment fragment) {
        return new UserSelectListener(fragment);
    }

    @Override
    public void accept(User user) {
        Bundle args = new Bundle();
        args.putInt("userID", user.getId());
        // The pager callback is fetched at tap time, so whatever pager the fragment has then is
        // used.
        fragment.getPagerCallback().onNewPage(2, args);
    }
}
