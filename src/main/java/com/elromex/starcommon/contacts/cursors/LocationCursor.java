/*
 * Maps each row of a location query to a Location holding its id, name and prefix. Column indexes
 * are resolved once when the cursor is wrapped, and values are copied per row in readItem, which
 * the caching parent's get calls on a cache miss.
 */
package com.elromex.starcommon.contacts.cursors;

import android.database.Cursor;

import com.elromex.starcommon.models.Location;

/**
 * Iterable wrapper for converting the results of a Location query into a list of Location POJOs
 */
public class LocationCursor extends CachingCursor<Location> {
    int idIndex;
    int nameIndex;
    int prefixIndex;


    public LocationCursor(Cursor cursor) {
        super(cursor);
        this.idIndex = cursor.getColumnIndex("_id");
        this.nameIndex = cursor.getColumnIndex("name");
        this.prefixIndex = cursor.getColumnIndex("prefix");
    }


    protected Location readItem(int position) {
        Cursor inner = getWrappedCursor();

        // A position the wrapped cursor cannot reach, such as a negative one, raises
        // IndexOutOfBoundsException rather than returning null.
        if (!inner.moveToPosition(position))
            throw new IndexOutOfBoundsException(String.format("position = %s, size = %s", position, getCount()));

        Location location = new Location();

        location.setId(inner.getInt(idIndex));
        location.setName(inner.getString(nameIndex));
        location.setPrefix(inner.getString(prefixIndex));

        return location;
    }
}
