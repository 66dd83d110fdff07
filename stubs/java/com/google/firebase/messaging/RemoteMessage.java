/*
 * Stands in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging),
 * which is served only from Google's Maven repository and can't be had here. Only the members the
 * app calls are declared. A message is built from its data map, as Firebase delivers a data
 * message; such a message has no notification part, and its other fields are unset.
 */
package com.google.firebase.messaging;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    /**
     * The map is copied, so the receiver may change what getData returns.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * These fields are always null or 0 here; Firebase fills them from the delivered message.
     */
    public String getMessageId() {
        return null;
    }

    public String getFrom() {
        return null;
    }

    public String getTo() {
        return null;
    }

    public String getMessageType() {
        return null;
    }

    public long getSentTime() {
        return 0;
    }

    /**
     * Always null: data messages carry no notification.
     */
    public Notification getNotification() {
        return null;
    }

    /**
     * The notification part of a message; never made here.
     */
    public static class Notification {
        private Notification() {}

        public String getTitle() {
            return null;
        }

        public String getTitleLocalizationKey() {
            return null;
        }

        public String[] getTitleLocalizationArgs() {
            return null;
        }

        public String getBody() {
            return null;
        }

        public String getBodyLocalizationKey() {
            return null;
        }

        public String[] getBodyLocalizationArgs() {
            return null;
        }

        public String getIcon() {
            return null;
        }

        public String getSound() {
            return null;
        }

        public String getTag() {
            return null;
        }

        public String getColor() {
            return null;
        }

        public String getClickAction() {
            return null;
        }

        public Uri getLink() {
            return null;
        }
    }
}
