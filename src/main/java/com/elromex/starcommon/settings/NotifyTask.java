/*
 * Sends one content change notification for each key of a written batch, on the URI built from
 * that key and the type, so observers registered through SettingsStore.registerObserver see the
 * change. The notify flag goes to notifyChange as its sync-to-network argument.
 */
package com.elromex.starcommon.settings;

import android.content.ContentValues;

final class NotifyTask implements Runnable {
    private final SettingsStore store;
    private final ContentValues values;
    private final String type;
    private final boolean notify;

    private NotifyTask(SettingsStore store, ContentValues values, String type, boolean notify) {
        this.store = store;
        this.values = values;
        this.type = type;
        this.notify = notify;
    }

    public static Runnable create(SettingsStore store, ContentValues values, String type, boolean notify) {
        return new NotifyTask(store, values, type, notify);
    }

    @Override
    public void run() {
        for (String key : values.keySet()) {
            store.getContext().getContentResolver().notifyChange(SettingsStore.buildUri(key, type), null, notify);
        }
    }
}
