package com.elromex.starcommon.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Base of the app's providers. They serve as sync authority and as the root of change
 * notification URIs; the data is read and written through the DAOs, so these calls serve
 * nothing.
 */
public abstract class BaseProvider extends ContentProvider {

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A query through a ContentResolver on these authorities therefore gets no cursor.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Zero tells callers nothing was deleted or updated; no value is stored anywhere.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
