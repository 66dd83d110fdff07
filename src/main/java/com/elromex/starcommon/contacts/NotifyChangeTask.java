/*
 * Runnable holding a URI, the originating observer and a sync flag, so ContactsDao can post a
 * content resolver change notification to its executor; run sends the notification from that pool
 * thread through the DAO's application context.
 */
package com.elromex.starcommon.contacts;

import android.database.ContentObserver;
import android.net.Uri;

final class NotifyChangeTask implements Runnable {
    private final ContactsDao dao;
    private final Uri uri;
    private final ContentObserver observer;
    private final boolean syncToNetwork;

    private NotifyChangeTask(ContactsDao dao, Uri uri, ContentObserver observer, boolean syncToNetwork) {
        this.dao = dao;
        this.uri = uri;
        this.observer = observer;
        this.syncToNetwork = syncToNetwork;
    }

    public static Runnable create(ContactsDao dao, Uri uri, ContentObserver observer, boolean syncToNetwork) {
        return new NotifyChangeTask(dao, uri, observer, syncToNetwork);
    }

    @Override
    public void run() {
        //noinspection deprecation
        dao.getContext().getContentResolver().notifyChange(uri, observer, syncToNetwork);
    }
}
