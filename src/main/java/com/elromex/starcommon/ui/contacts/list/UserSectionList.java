/*
 * Presents a cursor of users as a flat item list with a fixed header at position 0, shifting every
 * other position by one into the cursor. Items are built fresh on each getItem call, with a
 * section title taken from the user's name. The list owns the cursor, and replacing or closing it
 * closes the cursor.
 */
package com.elromex.starcommon.ui.contacts.list;

import android.text.TextUtils;

import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starcommon.models.User;
import com.elromex.starcommon.ui.sticky.SectionItem;

import java.io.Closeable;
import java.util.ArrayList;

public class UserSectionList implements Closeable {
    private ArrayList<SectionItem> items = new ArrayList<>();
    private IterableCursor<User> cursor;

    public UserSectionList() {
    }

    public SectionItem getItem(int position) {
        // Position 0 needs the header added by Builder.addHeader; every other position maps to
        // cursor row position - 1.
        if (position == 0) {
            return items.get(0);
        }

        User user = cursor.get(position - 1);
        String lastName = user.getLastName();
        String firstName = user.getFirstName();
        String title;
        // The section title is the upper-cased first letter of the last name, else of the first
        // name, else empty. For example, last name "smith" gives "S", and an empty last name with
        // first name "ann" gives "A".
        if (!TextUtils.isEmpty(lastName)) {
            title = lastName.substring(0, 1).toUpperCase();
        } else if (!TextUtils.isEmpty(firstName)) {
            title = firstName.substring(0, 1).toUpperCase();
        } else {
            title = "";
        }

        UserItem item = new UserItem(title);
        item.user = user;
        return item;
    }

    public void setCursor(IterableCursor<User> cursor) {
        // The new cursor is installed before the old one is closed, so a swap never leaves the
        // field on a closed cursor.
        if (this.cursor != null) {
            IterableCursor<User> oldCursor = this.cursor;
            this.cursor = cursor;
            oldCursor.close();
        } else {
            this.cursor = cursor;
        }
    }

    @Override
    public void close() {
        if (cursor != null) {
            cursor.close();
        }
    }

    public int getItemCount() {
        // for header
        return cursor.getCount() + 1;
    }

    public static class HeaderItem extends SectionItem {

        public HeaderItem() {
            super(1, "");
        }
    }

    public static class UserItem extends SectionItem {
        public User user;

        public UserItem(String title) {
            super(0, title);
        }
    }

    public static class Builder {
        private UserSectionList list = new UserSectionList();

        public Builder setCursor(IterableCursor<User> cursor) {
            list.cursor = cursor;
            return this;
        }

        public Builder addHeader() {
            HeaderItem item = new HeaderItem();
            list.items.add(item);
            return this;
        }

        public UserSectionList build() {
            return list;
        }
    }
}
