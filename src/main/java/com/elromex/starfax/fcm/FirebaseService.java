/*
 * Handles incoming Firebase data messages that report fax events and mirrors them into the local
 * fax database. onMessageReceived logs the message, removes the "event_type" entry from the data
 * map and dispatches on it: received, queued and final events are parsed with one key set, move
 * events with another. Received and final events can also raise notifications that combine the new
 * fax with earlier ones whose ids are kept as a comma-separated list in settings. Each handler
 * opens its own FaxDatabase and SettingsStore instances.
 */
package com.elromex.starfax.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starfax.faxes.FaxDatabase;
import com.elromex.starfax.models.FaxFile;
import com.elromex.starfax.util.notification.FaxNotifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirebaseService extends FirebaseMessagingService {

    private final Logger log = LoggerFactory.getLogger(FirebaseService.class);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        RemoteMessageFormatter formatter = new RemoteMessageFormatter(remoteMessage);
        log.info("Received FCM Message: {}", formatter.describe());

        Map<String, String> remoteData = remoteMessage.getData();
        String eventKey = "event_type";
        final String eventType = remoteData.get(eventKey);
        remoteData.remove(eventKey);
        if (eventType == null) {
            log.warn("Not found event key '{}'", eventKey);
            return;
        }
        switch (eventType) {
            case "received":
                FaxFile faxFile = parseReceivedFax(remoteData);
                handleReceived(faxFile);
                break;
            case "queued":
                FaxFile queuedFaxFile = parseReceivedFax(remoteData);
                handleQueued(queuedFaxFile);
                break;
            case "final": {
                FaxFile faxFileFinal = parseReceivedFax(remoteData);
                // An absent or empty final_state is later treated as a successful send.
                String finalState = remoteData.get("final_state");
                handleFinal(faxFileFinal, finalState);
                break;
            }
            case "move": {
                FaxFile movedFaxFile = parseMoveFax(remoteData);
                Integer fromFolderId = parseInteger(remoteData.get("fromBucketId"));
                // A move needs the fax id, the destination folder (toBucketId) and the source
                // folder (fromBucketId); if any is missing the message is logged and dropped.
                if (movedFaxFile.getId() == null ||
                    fromFolderId == null ||
                    movedFaxFile.getFolderId() == null) {
                    log.warn("onMessageReceived, some values are null, faxId: {}, toFolderId: {}, fromFolderId: {}",
                                movedFaxFile.getId(), movedFaxFile.getFolderId(), fromFolderId);
                } else{
                    moveFax(movedFaxFile, fromFolderId);
                }
                break;
            }
            default:
                log.warn("onMessageReceived, Unsupported event type, event: {}", eventType);
        }
    }

    /**
     * Deletes the fax from its source folder when that folder is -3 or -1,
     * otherwise inserts it when the destination folder is -3 or -1.
     */
    private void moveFax(FaxFile faxFile, Integer fromFolderId) {
        // The source check wins, so a move from -1 to -3 only deletes from -1, and a move between
        // two folders that are neither -3 nor -1 changes nothing.
        if (fromFolderId == -3 || fromFolderId == -1) {
            FaxDatabase faxDatabase = new FaxDatabase(this);
            faxDatabase.deleteFile(faxFile.getId(), fromFolderId);
        } else if (faxFile.getFolderId() == -3 || faxFile.getFolderId() == -1) {
            FaxDatabase faxDatabase = new FaxDatabase(this);
            faxDatabase.insertFile(faxFile);
        }

    }

    private void handleReceived(FaxFile faxFile) {
        // The fax is stored whatever the notification setting; only the notification list depends
        // on it.
        new FaxDatabase(this).insertFile(faxFile);

        if (isNotificationsEnabled(this)) {
            ArrayList<FaxFile> faxFiles = updateFaxIdList("LastReceivedFaxesId", faxFile, -1);
            FaxNotifier.notifyReceived(this, faxFiles);
        }
    }

    private void handleQueued(FaxFile faxFile) {
        new FaxDatabase(this).insertFile(faxFile);
    }

    private void handleFinal(FaxFile faxFile, String finalState) {
        FaxDatabase faxDatabase = new FaxDatabase(this);
        // final_state becomes the workflow description before the insert, so the saved row carries
        // it.
        faxFile.setWorkflowDescription(finalState);

        // The fax is removed from folder -2 by id, then inserted under the folder_id parsed from
        // the message.
        faxDatabase.deleteFile(faxFile.getId(), -2);
        faxDatabase.insertFile(faxFile);

        if (isNotificationsEnabled(this)) {
            ArrayList<FaxFile> faxFiles;
            // A missing or empty final_state selects the sent list and notification, any other
            // value the send-error ones; both look up earlier ids in folder -3.
            if(TextUtils.isEmpty(finalState)) {
                faxFiles = updateFaxIdList("LastSentFaxesId", faxFile, -3);
                FaxNotifier.notifySent(this, faxFiles);
            }else{
                faxFiles = updateFaxIdList("LastSentErrorFaxesId", faxFile, -3);
                FaxNotifier.notifySendError(this, faxFiles);
            }
        }
    }

    /**
     * Gets old ids from Settings, reads FaxFile by ids from database and returns list of faxes including new fax.
     * The id of the new fax is prepended to the stored list.
     */
    private ArrayList<FaxFile> updateFaxIdList(String settingsName, FaxFile newFaxFile, int faxFolderType) {
        SettingsStore settingsStore = new SettingsStore(this);
        // With the default "" StringUtils.split yields an empty array, so the first call starts
        // with no earlier ids.
        String faxNumbers = settingsStore.getString(settingsName, "notification", "");
        ArrayList<String> fileIds = new ArrayList<>(Arrays.asList(org.apache.commons.lang3.StringUtils.split(faxNumbers, ",")));
        log.info("previous faxes id: {}", fileIds);

        ArrayList<FaxFile> faxFiles = new ArrayList<>();
        // The new fax comes first, followed by earlier faxes still found in faxFolderType; e.g.
        // new fax 9 with stored "7,5" and fax 5 missing gives [9, 7].
        faxFiles.add(newFaxFile);
        FaxDatabase faxDatabase = new FaxDatabase(this);
        for (String fileId : fileIds) {
            // Integer.valueOf throws NumberFormatException on a non-numeric stored id.
            FaxFile faxFileById = faxDatabase.findFile(Integer.valueOf(fileId), faxFolderType);
            if (faxFileById != null) {
                faxFiles.add(faxFileById);
            } else {
                log.warn("Can't get FaxFile with ID: {} and folder ID: {}", fileId, faxFolderType);
            }
        }

        // Ids not found in the database stay in the stored list, so the example saves "9,7,5";
        // newFaxFile must have a non-null id here.
        fileIds.add(0, newFaxFile.getId().toString());
        String joinedNumbers = org.apache.commons.lang3.StringUtils.join(fileIds, ",");
        settingsStore = new SettingsStore(this);
        settingsStore.setString(settingsName, joinedNumbers, "notification");

        return faxFiles;
    }

    /**
     * Reads the snake_case keys used by received, queued and final events; any numeric field that
     * is absent or empty stays null.
     */
    private FaxFile parseReceivedFax(Map<String, String> data) {
        FaxFile faxFile = new FaxFile();
        faxFile.setId(parseInteger(data.get("id")));
        faxFile.setFileName(data.get("filename"));
        faxFile.setToDid(data.get("term_did"));
        faxFile.setToUsersID(parseInteger(data.get("to_usersID")));
        faxFile.setFromDid(data.get("org_did"));
        faxFile.setFromUsersID(parseInteger(data.get("from_usersID")));
        faxFile.setFolderId(parseInteger(data.get("folder_id")));
        faxFile.setPageCount(parseInteger(data.get("page_count")));
        faxFile.setTime(parseLong(data.get("creation_timestamp")));
        faxFile.setWorkflowStateId(parseInteger(data.get("current_workflow_stateId")));
        return faxFile;
    }

    /**
     * Move events use camelCase keys and carry no workflow state; toBucketId becomes the folder
     * id.
     */
    private FaxFile parseMoveFax(Map<String, String> data) {
        FaxFile faxFile = new FaxFile();
        faxFile.setId(parseInteger(data.get("id")));
        faxFile.setFileName(data.get("orionRenameFile"));
        faxFile.setToDid(data.get("termDid"));
        faxFile.setToUsersID(parseInteger(data.get("toUsersID")));
        faxFile.setFromDid(data.get("callerId"));
        faxFile.setFromUsersID(parseInteger(data.get("fromUsersID")));
        faxFile.setFolderId(parseInteger(data.get("toBucketId")));
        faxFile.setPageCount(parseInteger(data.get("pageCount")));
        faxFile.setTime(parseLong(data.get("creationTimestamp")));
        return faxFile;
    }

    private static boolean isNotificationsEnabled(Context context) {
        SettingsStore settingsStore = new SettingsStore(context);
        // Notifications are on unless "EnableNotifications" in the "remote" scope has been set to
        // false.
        return settingsStore.getBoolean("EnableNotifications", "remote", true);
    }

    /**
     * Returns null for null or empty text, e.g. "" gives null and "42" gives 42; other non-numeric
     * text throws NumberFormatException.
     */
    private static Integer parseInteger(String value) {
        if (value != null && !value.isEmpty()) {
            return Integer.valueOf(value);
        }
        return null;
    }

    /**
     * Same rules as parseInteger, used for the creation timestamp.
     */
    private static Long parseLong(String value) {
        if (value != null && !value.isEmpty()) {
            return Long.valueOf(value);
        }
        return null;
    }

    /**
     * Builds a multi-line text dump of the message's metadata, notification payload and data for
     * the log line in onMessageReceived.
     */
    private class RemoteMessageFormatter {

        private final RemoteMessage message;

        RemoteMessageFormatter(RemoteMessage message) {
            this.message = message;
        }

        String describe() {
            return "RemoteMessage {\n" +
                    "\tmessageId: " + message.getMessageId() + "\n" +
                    "\tfrom: " + message.getFrom() + "\n" +
                    "\tto: " + message.getTo() + "\n" +
                    "\tmessageType: " + message.getMessageType() + "\n" +
                    "\tsentTime: " + message.getSentTime() + "\n" +
                    "\tnotification: " + describeNotification(message.getNotification()) + "\n" +
                    "\tdata: " + message.getData() + "\n" +
                    "}\n";
        }

        private String describeNotification(RemoteMessage.Notification notification) {
            // A message without a notification payload gives null here, printed as "null".
            if (notification == null) {
                return "null";
            }
            return "\t{\n" +
                    "\t\ttitle: " + notification.getTitle() + "\n" +
                    "\t\tbody: " + notification.getBody() + "\n" +
                    "\t\tcolor: " + notification.getColor() + "\n" +
                    "\t\ticon: " + notification.getIcon() + "\n" +
                    "\t\tsound: " + notification.getSound() + "\n" +
                    "\t\ttag: " + notification.getTag() + "\n" +
                    "\t\tlink: " + notification.getLink() + "\n" +
                    "\t\tclickAction: " + notification.getClickAction() + "\n" +
                    "\t\ttitleLocalizationKey: " + notification.getTitleLocalizationKey() + "\n" +
                    "\t\ttitleLocalizationArgs: " + Arrays.toString(notification.getTitleLocalizationArgs()) + "\n" +
                    "\t\tbodyLocalizationKey: " + notification.getBodyLocalizationKey() + "\n" +
                    "\t\tbodyLocalizationArgs: " + Arrays.toString(notification.getBodyLocalizationArgs()) + "\n" +
                    "\t}";
        }
    }

}
