/*
 * Maps each row of a did query to a UserDid holding the did string and the user and location ids.
 * The three column indexes are resolved once in the constructor and read per row in readItem.
 */
package com.elromex.starcommon.contacts.cursors;

import android.database.Cursor;

import com.elromex.starcommon.models.UserDid;

/**
 * Iterable wrapper for converting the results of a UserDid query into a list of UserDid POJOs
 */
public class UserDidCursor extends CachingCursor<UserDid> {
    int didIndex;
    int userIdIndex;
    int locationIdIndex;


    public UserDidCursor(Cursor cursor) {
        super(cursor);
        this.didIndex = cursor.getColumnIndex("did");
        this.userIdIndex = cursor.getColumnIndex("userID");
        this.locationIdIndex = cursor.getColumnIndex("locationID");
    }


    protected UserDid readItem(int position) {
        Cursor inner = getWrappedCursor();

        // readItem moves the shared wrapped cursor, so after a read its position is the last row
        // fetched; cache hits skip this move, so callers mixing get with the plain Cursor API
        // should not rely on that position.
        if (!inner.moveToPosition(position))
            throw new IndexOutOfBoundsException(String.format("position = %s, size = %s", position, getCount()));

        UserDid userDid = new UserDid();

        userDid.setDid(inner.getString(didIndex));
        userDid.setUserId(inner.getInt(userIdIndex));
        userDid.setLocationId(inner.getInt(locationIdIndex));

        return userDid;
    }
}
