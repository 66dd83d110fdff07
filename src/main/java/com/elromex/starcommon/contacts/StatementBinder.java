/*
 * Wraps a compiled SQLite statement so nullable String, Integer and Long values can be bound by
 * 1-based index, binding SQL NULL for a null argument instead of passing null to bindString or
 * unboxing it.
 */
package com.elromex.starcommon.contacts;

import android.database.sqlite.SQLiteStatement;

public class StatementBinder {
    private final SQLiteStatement statement;

    public StatementBinder(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bind(int index, String value) {
        if(null != value)
            statement.bindString(index, value);
        else
            statement.bindNull(index);
    }

    /**
     * The null check must come first because unboxing a null Integer would throw
     * NullPointerException; non-null values are widened to long for bindLong.
     */
    public void bind(int index, Integer value) {
        if(null != value)
            statement.bindLong(index, value);
        else
            statement.bindNull(index);
    }

    public void bind(int index, Long value) {
        if(null != value)
            statement.bindLong(index, value);
        else
            statement.bindNull(index);
    }
}
