package com.elromex.starcommon.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.elromex.starcommon.R;
import com.elromex.starcommon.contacts.ContactsDao;
import com.elromex.starcommon.db.sqlite.DatabaseHelper;

import java.util.Map;

public class SettingsStore extends ContactsDao {
    /**
     * Built once when the class loads, from the authority current at that moment, so
     * SettingsProvider.setAuthority must run before SettingsStore is first used; otherwise
     * String.format inserts the text "null".
     */
    private static Uri baseUri = Uri.parse(String.format("content://%s/settings/", SettingsProvider.getAuthority()));
    /**
     * Package-visible so that InsertTask and DeleteKeyTask can compile and cache the statements
     * here; each is null until its first use.
     */
    SQLiteStatement insertStatement;
    SQLiteStatement deleteStatement;

    public SettingsStore(Context context) {
        super(context, DatabaseHelper.getInstance(context));
    }

    public int getInt(String key, String type, int defaultValue) {
        // The default makes a round trip through text, so 5 becomes "5" and parses back to 5. A
        // stored value that is not a number throws NumberFormatException.
        return Integer.valueOf(getString(key, type, String.valueOf(defaultValue)));
    }

    public long getLong(String key, String type, long defaultValue) {
        return Long.valueOf(getString(key, type, String.valueOf(defaultValue)));
    }

    public boolean getBoolean(String key, String type, boolean defaultValue) {
        // Boolean.valueOf returns true only for "true" in any letter case, so any other stored
        // text reads as false rather than as the default.
        return Boolean.valueOf(getString(key, type, String.valueOf(defaultValue)));
    }

    public String getString(String key, String type, String defaultValue) {
        SQLiteDatabase database = getDatabase();
        String sql = getContext().getString(R.string.SQLSettingsSelectByKey);
        // Only the key is bound, so the type argument takes no part in this lookup.
        String[] args = {key};
        Cursor cursor = database.rawQuery(sql, args);
        String value = defaultValue;
        if (cursor != null) {
            // If several rows share the key, the first row returned wins, and if there are none
            // the default is kept. A stored SQL null comes back as null.
            if (cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }

            cursor.close();
        }

        return value;
    }

    public ContentValues getValuesByType(String type) {
        SQLiteDatabase database = getDatabase();
        String statement = getContext().getString(R.string.SQLSettingsSelectByType);
        String[] args = {type};
        Cursor cursor = database.rawQuery(statement, args);
        ContentValues values = new ContentValues();
        if (cursor != null) {
            // The count check is needed because the do-while reads a row before it tests
            // moveToNext, so an empty cursor would otherwise be read.
            if (cursor.getCount() > 0) {
                int keyIndex = cursor.getColumnIndex("key");
                int valueIndex = cursor.getColumnIndex("value");
                cursor.moveToFirst();
                do {
                    String key = cursor.getString(keyIndex);
                    String value = cursor.getString(valueIndex);
                    // A later row with the same key overwrites an earlier one in the result.
                    values.put(key, value);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return values;
    }

    public void setInteger(String key, Integer value, String type) {
        setInteger(key, value, type, false);
    }

    public void setInteger(String key, Integer value, String type, boolean notify) {
        // value must not be null, because toString is called on it.
        setString(key, value.toString(), type, notify);
    }

    public void setBoolean(String key, boolean value, String type) {
        setBoolean(key, value, type, false);
    }

    public void setBoolean(String key, boolean value, String type, boolean notify) {
        setString(key, value ? "true" : "false", type, notify);
    }

    public void setString(String key, String value, String type) {
        setString(key, value, type, false);
    }

    public void setString(String key, String value, String type, boolean notify) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        setValues(values, type, notify);
    }

    public void setValues(Map<String, String> values, String type, boolean notify) {
        ContentValues val = new ContentValues(values.size());
        for (Map.Entry<String, String> entry : values.entrySet()) {
            val.put(entry.getKey(), entry.getValue());
        }
        setValues(val, type, notify);
    }

    public void setValues(ContentValues values, String type, boolean notify) {
        // The same ContentValues is handed to both tasks, so callers must not change it
        // afterwards. Notifications are queued no matter how many rows the insert reports.
        resolveLong(InsertTask.create(this, type, values));
        EXECUTOR.execute(NotifyTask.create(this, values, type, notify));
    }

    public boolean hasKey(String key) {
        SQLiteDatabase database = getDatabase();
        String statement = getContext().getString(R.string.SQLSettingsExistsKey);
        String[] args = {key};
        Cursor cursor = database.rawQuery(statement, args);
        boolean hasKey = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The first column of the query is compared with 1, so any other value, or no row
                // at all, counts as absent.
                hasKey = cursor.getInt(0) == 1;
            }

            cursor.close();
        }

        return hasKey;
    }

    public void removeKey(String key, String type) {
        // Only the key is bound to the delete statement, so the type is ignored, and no observers
        // are notified.
        resolveLong(DeleteKeyTask.create(this, key));
    }

    public void clearAll() {
        resolveLong(ClearTask.create(this));
    }

    public static void registerObserver(Context context, String key, String type, ContentObserver observer) {
        Uri uri = buildUri(key, type);
        // Descendants are included, so observing with a null key covers every key under that type.
        context.getContentResolver().registerContentObserver(uri, true, observer);
    }

    public static void unregisterObserver(Context context, ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Left empty, so table changes reported by the base class trigger nothing here.
     */
    @Override
    protected void onTableChanged(String table, ContentObserver observer) {

    }

    static Uri buildUri(String key, String type) {
        if (key == null) {
            return Uri.withAppendedPath(baseUri, type);
        }
        return Uri.withAppendedPath(baseUri, type + "/" + key);
    }
}
