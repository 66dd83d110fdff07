/*
 * Adapts the settings table to Android's SharedPreferences interface for a single type string,
 * with every call going to a SettingsStore. Strings, ints, longs and booleans can be read, and
 * strings and booleans can be written. getAll, getFloat, string sets, listener registration and
 * the editor's int, long, float, remove and clear operations throw UnsupportedOperationException.
 * Each put writes to the store as soon as it is called, and commit or apply only marks the
 * settings as not synced.
 */
package com.elromex.starcommon.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class SettingsPreferences implements SharedPreferences {
    private SettingsStore store;
    private String type;

    public SettingsPreferences(Context context, String type) {
        store = new SettingsStore(context);
        this.type = type;
    }

    @Override
    public Map<String, ?> getAll() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public String getString(String s, String s1) {
        return store.getString(s, type, s1);
    }

    @Override
    public Set<String> getStringSet(String s, Set<String> strings) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public int getInt(String s, int i) {
        // The stored text is parsed with Integer.valueOf, so a stored value that is not a number
        // throws NumberFormatException and the default is not returned.
        return store.getInt(s, type, i);
    }

    @Override
    public long getLong(String s, long l) {
        return store.getLong(s, type, l);
    }

    @Override
    public float getFloat(String s, float v) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public boolean getBoolean(String s, boolean b) {
        return store.getBoolean(s, type, b);
    }

    @Override
    public boolean contains(String s) {
        // Only the key is passed to the store, so this preferences' type plays no part in the
        // check.
        return store.hasKey(s);
    }

    @Override
    public Editor edit() {
        return new SettingsEditor(store, type);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("Not implemented");
    }

    private class SettingsEditor implements SharedPreferences.Editor {
        /**
         * The editor keeps its own copies of the store and type handed over by edit(), and these
         * hide the outer fields.
         */
        private SettingsStore store;
        private String type;

        public SettingsEditor(SettingsStore store, String type) {
            this.store = store;
            this.type = type;
        }

        @Override
        public Editor putString(String s, String s1) {
            // The row is written right away, not on commit, and passing true makes the change
            // notification request a network sync.
            store.setString(s, s1, type, true);
            return this;
        }

        @Override
        public Editor putStringSet(String s, Set<String> strings) {
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public Editor putInt(String s, int i) {
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public Editor putLong(String s, long l) {
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public Editor putFloat(String s, float v) {
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public Editor putBoolean(String s, boolean b) {
            store.setBoolean(s, b, type, true);
            return this;
        }

        @Override
        public Editor remove(String s) {
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public Editor clear() {
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public boolean commit() {
            // Values are written right away; committing only marks the settings as not synced
            store.setBoolean("IsSettingsSynced", false, "default", false);
            return true;
        }

        @Override
        public void apply() {
            // apply does the same as commit, and commit's result is dropped.
            commit();
        }
    }
}
