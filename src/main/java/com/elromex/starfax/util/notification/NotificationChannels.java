/*
 * Registers the three notification channels that FaxNotifier posts to, one each for received
 * faxes, sent faxes and send errors. createChannels must run before those notifications are posted
 * on API 26 and later. The @TargetApi annotation only silences lint, so callers must check the API
 * level themselves.
 */
package com.elromex.starfax.util.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.O)
public class NotificationChannels {

    private final Context context;

    public NotificationChannels(Context context) {
        this.context = context;
    }

    /**
     * Calling this again with the same IDs creates no duplicate channels, and the system does not
     * reapply light or vibration settings to a channel that already exists.
     */
    public void createChannels() {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.createNotificationChannel(createReceivingChannel());
        notificationManager.createNotificationChannel(createSendingChannel());
        notificationManager.createNotificationChannel(createErrorChannel());
    }

    private NotificationChannel createReceivingChannel() {
        // These IDs must match the ones FaxNotifier passes to its builders. Notifications posted to
        // an unknown ID do not show on API 26 and later.
        NotificationChannel channel = new NotificationChannel(
                "notification-channel-receiving-faxes",
                "Receiving faxes",
                NotificationManager.IMPORTANCE_HIGH);
        // Received faxes get lights, vibration and a launcher badge. The sending channel turns all
        // three off and the error channel keeps vibration only, though all three channels use high
        // importance.
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setShowBadge(true);

        return channel;
    }

    private NotificationChannel createSendingChannel() {
        NotificationChannel channel = new NotificationChannel(
                "notification-channel-sending-faxes",
                "Sending faxes",
                NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setShowBadge(false);

        return channel;
    }

    private NotificationChannel createErrorChannel() {
        NotificationChannel channel = new NotificationChannel(
                "notification-channel-error-sending-faxes",
                "Error sending faxes",
                NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(false);
        channel.enableVibration(true);
        channel.setShowBadge(false);

        return channel;
    }
}
