/*
 * Turns each row of an extension query into an Extension object. The constructor looks up every
 * column index once, and readItem moves the wrapped cursor to a row and copies its columns through
 * those indexes. Reads go through the caching get in the parent, so recently read positions return
 * the already built object.
 */
package com.elromex.starcommon.contacts.cursors;

import android.database.Cursor;

import com.elromex.starcommon.models.Extension;

/**
 * Iterable wrapper for converting the results of an Extension query into a list of Extension POJOs
 */
public class ExtensionCursor extends CachingCursor<Extension> {
    int idIndex;
    int extensionIndex;
    int callerIdIndex;
    int availabilityStatusIndex;
    int numberIndex;
    int statusIndex;
    int userIdIndex;
    int locationIdIndex;
    // Field may not be included in the query so it could be -1
    int favoriteIndex;


    public ExtensionCursor(Cursor cursor) {
        super(cursor);
        // Indexes are resolved here once rather than per row; a column absent from the query
        // yields -1.
        this.idIndex = cursor.getColumnIndex("_id");
        this.extensionIndex = cursor.getColumnIndex("extension");
        this.callerIdIndex = cursor.getColumnIndex("callerID");
        this.availabilityStatusIndex = cursor.getColumnIndex("availabilityStatus");
        this.numberIndex = cursor.getColumnIndex("number");
        this.statusIndex = cursor.getColumnIndex("status");
        this.userIdIndex = cursor.getColumnIndex("userID");
        this.locationIdIndex = cursor.getColumnIndex("locationID");
        this.favoriteIndex = cursor.getColumnIndex("favorite");
    }


    /**
     * A position the wrapped cursor cannot move to, e.g. 5 on a 5-row cursor, throws
     * IndexOutOfBoundsException reporting both position and size.
     */
    protected Extension readItem(int position) {
        Cursor inner = getWrappedCursor();

        if (!inner.moveToPosition(position))
            throw new IndexOutOfBoundsException(String.format("position = %s, size = %s", position, getCount()));

        Extension extension = new Extension();

        extension.setId(inner.getInt(idIndex));
        extension.setExtension(inner.getString(extensionIndex));
        extension.setCallerId(inner.getString(callerIdIndex));
        extension.setAvailabilityStatus(inner.getString(availabilityStatusIndex));
        extension.setNumber(inner.getString(numberIndex));
        extension.setStatus(inner.getInt(statusIndex));
        extension.setUserId(inner.getInt(userIdIndex));
        extension.setLocationId(inner.getInt(locationIdIndex));

        // Only favorite is guarded against -1; when the query omits it, setFavorite is never
        // called and the Extension keeps its default, while any nonzero stored value maps to true.
        if (favoriteIndex != -1)
            extension.setFavorite(inner.getInt(favoriteIndex) != 0);

        return extension;
    }
}
