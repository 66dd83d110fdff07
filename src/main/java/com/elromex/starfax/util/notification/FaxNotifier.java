/*
 * Posts system notifications for received, sent and failed faxes. Each notify method builds a
 * NotificationCompat notification on its own channel, whose ID must match one that
 * NotificationChannels creates. It describes each FaxFile with a contact name looked up by user ID
 * and a number formatted by the dial plan, then posts under a fixed ID per kind. Because the ID is
 * fixed, a new batch replaces the earlier notification of the same kind rather than stacking.
 * Tapping any of them starts LoginActivity.
 */
package com.elromex.starfax.util.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.utils.LogExporter;
import com.elromex.starcommon.utils.dialplan.DialPlanProvider;
import com.elromex.starfax.R;
import com.elromex.starfax.account.AccountSettings;
import com.elromex.starfax.models.FaxFile;
import com.elromex.starfax.ui.LoginActivity;

import java.util.List;

public class FaxNotifier {
    public static void notifyReceived(Context context, List<FaxFile> received) {
        // The account name is shown only in the multi-fax layout, as summary and content text.
        AccountSettings accountSettings = new AccountSettings(context);
        String accountName = accountSettings.getAccountName();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // DEFAULT_ALL requests default sound, vibration and lights; on API 26 and later the
        // channel's own settings govern those instead. Auto-cancel removes this notification once
        // it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "notification-channel-receiving-faxes")
                        .setSmallIcon(R.drawable.fax_notification_icon)
                        .setColor(ContextCompat.getColor(context, R.color.main_logo_color))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(buildContentIntent(context))
                        .setAutoCancel(true);

        // One fax shows its description as content text with the singular title. Any other size,
        // including an empty list, takes the inbox layout with one line per fax and the count in
        // the title, e.g. three faxes give three lines and a title formatted with 3.
        if (received.size() == 1) {
            FaxFile faxFile = received.get(0);
            mBuilder
                    .setContentTitle(context.getResources().getQuantityString(R.plurals.notification_received_title, 1))
                    .setContentText(describeReceivedFax(context, faxFile));
        } else {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            for (int i = 0; i < received.size(); i++) {
                inboxStyle.addLine(describeReceivedFax(context, received.get(i)));
            }
            inboxStyle.setSummaryText(accountName);

            mBuilder
                    .setContentTitle(context.getResources().getQuantityString(R.plurals.notification_received_title, received.size(), received.size()))
                    .setStyle(inboxStyle)
                    .setContentText(accountName);
        }
        //Sets an ID for the notification
        int mNotificationId = 1;
        // ID 1 is reused for every received batch, so cancelNotification(context, 1) clears it.
        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Builds the line for one received fax: the contact's display name, two spaces, the dial-plan
     * formatted sender number, then the page count, e.g. <name>  <number>, pages: 3. Without a
     * user ID the name part is dropped, and without a sender number the number part is empty.
     */
    private static String describeReceivedFax(Context context, FaxFile ff) {
        String callerName = null;
        if (ff.getFromUsersID() != null) {
            // A new ContactsDatabase is created on each call, so once per fax in a batch.
            callerName = LogExporter.getUserDisplayName(new ContactsDatabase(context).getUserById(ff.getFromUsersID()));
        }

        String callerNumber = "";
        if (ff.getFromDid() != null) {
            callerNumber = DialPlanProvider
                    .get(context)
                    .parse(ff.getFromDid(), false, true)
                    .getNumber();
        }

        String callerInfo = (callerName != null) ? callerName + "  " : "";
        callerInfo += callerNumber;

        return callerInfo + ", pages: " + ff.getPageCount();
    }

    public static void notifySent(Context context, List<FaxFile> sent) {
        AccountSettings accountSettings = new AccountSettings(context);
        String accountName = accountSettings.getAccountName();

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Unlike the received notification, this one sets no auto-cancel, so it stays after being
        // tapped until it is replaced or cancelled.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "notification-channel-sending-faxes")
                        .setSmallIcon(R.drawable.fax_notification_icon)
                        .setColor(ContextCompat.getColor(context, R.color.main_logo_color))
                        .setContentIntent(buildContentIntent(context))
                        .setDefaults(Notification.DEFAULT_ALL);

        if (sent.size() == 1) {
            FaxFile faxFile = sent.get(0);
            mBuilder
                    .setContentTitle(context.getResources().getQuantityString(R.plurals.notification_sent_title, 1))
                    .setContentText(describeSentFax(context, faxFile));
        } else {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            for (int i = 0; i < sent.size(); i++) {
                inboxStyle.addLine(describeSentFax(context, sent.get(i)));
            }
            inboxStyle.setSummaryText(accountName);

            mBuilder
                    .setContentTitle(context.getResources().getQuantityString(R.plurals.notification_sent_title, sent.size(), sent.size()))
                    .setStyle(inboxStyle)
                    .setContentText(accountName);
        }
        //Sets an ID for the notification
        int mNotificationId = 2;
        // ID 2 is shared by all sent batches.
        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }

    public static void notifySendError(Context context, List<FaxFile> sendError) {
        AccountSettings accountSettings = new AccountSettings(context);
        String accountName = accountSettings.getAccountName();

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "notification-channel-error-sending-faxes")
                        .setSmallIcon(R.drawable.fax_notification_icon)
                        .setColor(ContextCompat.getColor(context, R.color.main_logo_color))
                        .setContentIntent(buildContentIntent(context))
                        .setDefaults(Notification.DEFAULT_ALL);

        // Failed sends reuse describeSentFax, so their lines read the same as successful ones;
        // only the title and channel tell them apart.
        if (sendError.size() == 1) {
            FaxFile faxFile = sendError.get(0);
            mBuilder
                    .setContentTitle(context.getResources().getQuantityString(R.plurals.notification_sent_error_title, 1))
                    .setContentText(describeSentFax(context, faxFile));
        } else {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            for (int i = 0; i < sendError.size(); i++) {
                inboxStyle.addLine(describeSentFax(context, sendError.get(i)));
            }
            inboxStyle.setSummaryText(accountName);

            mBuilder
                    .setContentTitle(context.getResources().getQuantityString(R.plurals.notification_sent_error_title, sendError.size(), sendError.size()))
                    .setStyle(inboxStyle)
                    .setContentText(accountName);
        }
        //Sets an ID for the notification
        int mNotificationId = 3;
        // ID 3 keeps errors separate from the sent notification at ID 2.
        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }

    /**
     * The recipient-side counterpart of describeReceivedFax: the prefix To, an optional name with
     * two spaces, the formatted number and the page count, e.g. To <name>  <number>, pages: 2.
     */
    private static String describeSentFax(Context context, FaxFile ff) {
        String calledName = null;
        if (ff.getToUsersID() != null) {
            calledName = LogExporter.getUserDisplayName(new ContactsDatabase(context).getUserById(ff.getToUsersID()));
        }
        String calledNumber = DialPlanProvider.get(context)
                .parse(ff.getToDid(), false, true)
                .getNumber();

        String calledInfo = "To ";
        calledInfo += (calledName != null) ? calledName + "  " : "";
        calledInfo += calledNumber;

        return calledInfo + ", pages: " + ff.getPageCount();
    }

    /**
     * Launches LoginActivity with MAIN and LAUNCHER, as the home-screen icon does; FLAG_ONE_SHOT
     * lets the PendingIntent be sent only once.
     */
    private static PendingIntent buildContentIntent(Context context) {
        // Build intent for notification content
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * notificationId is one of the fixed IDs used above: 1 for received, 2 for sent, 3 for send
     * errors; an ID with nothing posted does nothing.
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
    }
}
