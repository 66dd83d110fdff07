/*
 * Converts each row of a user query into a User. The constructor resolves all seventeen column
 * indexes once, and readItem moves the wrapped cursor to the requested row and copies name, title,
 * email, address and status columns through the setters. The caching parent's get calls readItem
 * only for positions not among its recently cached items.
 */
package com.elromex.starcommon.contacts.cursors;

import android.database.Cursor;

import com.elromex.starcommon.models.User;

/**
 * Iterable wrapper for converting the results of a User query into a list of User POJOs
 */
public class UserCursor extends CachingCursor<User> {
    int emailIndex;
    int addressCountryIndex;
    int addressStateIndex;
    int firstNameIndex;
    int prefixIndex;
    int addressTypeIndex;
    int addressStreet1Index;
    int statusIndex;
    int idIndex;
    int addressPostalCodeIndex;
    int titleIndex;
    int addressCityIndex;
    int suffixIndex;
    int statusMessageIndex;
    int addressStreet2Index;
    int lastNameIndex;
    /**
     * The only column here treated as optional: the query may leave it out, in which case
     * getColumnIndex gives -1.
     */
    int extensionStatusIndex;

    /**
     * Indexes are looked up by exact column name; a name absent from the query gives -1, and only
     * extensionStatus is checked for that before reading.
     */
    public UserCursor(Cursor cursor) {
        super(cursor);
        this.emailIndex = cursor.getColumnIndex("email");
        this.addressCountryIndex = cursor.getColumnIndex("addressCountry");
        this.addressStateIndex = cursor.getColumnIndex("addressState");
        this.firstNameIndex = cursor.getColumnIndex("firstName");
        this.prefixIndex = cursor.getColumnIndex("prefix");
        this.addressTypeIndex = cursor.getColumnIndex("addressType");
        this.addressStreet1Index = cursor.getColumnIndex("addressStreet1");
        this.statusIndex = cursor.getColumnIndex("status");
        this.idIndex = cursor.getColumnIndex("_id");
        this.addressPostalCodeIndex = cursor.getColumnIndex("addressPostalCode");
        this.titleIndex = cursor.getColumnIndex("title");
        this.addressCityIndex = cursor.getColumnIndex("addressCity");
        this.suffixIndex = cursor.getColumnIndex("suffix");
        this.statusMessageIndex = cursor.getColumnIndex("statusMessage");
        this.addressStreet2Index = cursor.getColumnIndex("addressStreet2");
        this.lastNameIndex = cursor.getColumnIndex("lastName");
        this.extensionStatusIndex = cursor.getColumnIndex("extensionStatus");
    }


    protected User readItem(int position) {
        Cursor inner = getWrappedCursor();

        // Failing to move, e.g. for position -1 or a position equal to getCount(), raises
        // IndexOutOfBoundsException with position and size in the message.
        if (!inner.moveToPosition(position))
            throw new IndexOutOfBoundsException(String.format("position = %s, size = %s", position, getCount()));

        User user = new User();

        user.setId(inner.getInt(idIndex));
        user.setAddressCity(inner.getString(addressCityIndex));
        user.setAddressCountry(inner.getString(addressCountryIndex));
        user.setAddressPostalCode(inner.getString(addressPostalCodeIndex));
        // The addressState column is read as a string and stored through setAddressStateId.
        user.setAddressStateId(inner.getString(addressStateIndex));
        user.setAddressStreet1(inner.getString(addressStreet1Index));
        user.setAddressStreet2(inner.getString(addressStreet2Index));
        user.setAddressType(inner.getString(addressTypeIndex));
        user.setEmail(inner.getString(emailIndex));
        user.setFirstName(inner.getString(firstNameIndex));
        user.setLastName(inner.getString(lastNameIndex));
        user.setPrefix(inner.getString(prefixIndex));
        user.setStatus(inner.getInt(statusIndex));
        user.setStatusMessage(inner.getString(statusMessageIndex));
        user.setSuffix(inner.getString(suffixIndex));
        user.setTitle(inner.getString(titleIndex));
        // The guard keeps index -1 from being read; when the column is absent, setExtensionStatus
        // is not called and the User keeps whatever extensionStatus it was constructed with.
        if(extensionStatusIndex != -1)
            user.setExtensionStatus(inner.getInt(extensionStatusIndex));

        return user;
    }
}
