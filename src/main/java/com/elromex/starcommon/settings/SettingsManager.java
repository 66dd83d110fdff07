/*
 * Gives typed access to values in the settings table through a SettingsStore, grouped by type
 * strings such as "local", "feature_codes" and "default". Reads go to the store each time and
 * writes pass through the store's setters, so nothing is cached here. Favorite user ids are kept
 * as one comma-joined string, and every change reads, edits and rewrites the whole list. The
 * static helpers build their own store for callers that hold only a Context.
 */
package com.elromex.starcommon.settings;

import android.content.ContentValues;
import android.content.Context;

import com.elromex.starcommon.models.FeatureCodes;
import com.elromex.starcommon.models.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsManager {
    private static final Logger log = LoggerFactory.getLogger(SettingsManager.class);
    protected SettingsStore store;

    public SettingsManager(Context context) {
        store = new SettingsStore(context);
    }

    @Deprecated
    public Settings loadSettings() {
        Settings settings = new Settings();
        // Only rows of type "local" are read. Keys not listed in the switch are ignored, and
        // listed keys that are absent leave the matching Settings field untouched.
        ContentValues values = store.getValuesByType("local");
        for (String key : values.keySet()) {
            switch (key) {
                case "UserID":
                    // Values are stored as text, so getAsInteger parses them and gives null for
                    // text that is not a number.
                    settings.setUserID(values.getAsInteger(key));
                    break;
                case "CallerIDName":
                    settings.setCallerIDName(values.getAsString(key));
                    break;
                case "CustomerID":
                    settings.setCustomerID(values.getAsInteger(key));
                    break;
                case "ExtensionID":
                    settings.setExtensionID(values.getAsInteger(key));
                    break;
                case "ExtensionNumber":
                    settings.setExtensionNumber(values.getAsInteger(key));
                    break;
                case "LocationID":
                    settings.setLocationID(values.getAsInteger(key));
                    break;
                case "LocationName":
                    settings.setLocationName(values.getAsString(key));
                    break;
                case "XMPPServerAddress":
                    settings.setXmppServerAddress(values.getAsString(key));
                    break;
                case "XMPPDomain":
                    settings.setXmmpDomain(values.getAsString(key));
                    break;
                case "XMPPUserName":
                    settings.setXmppUserName(values.getAsString(key));
                    break;
                case "XMPPPassword":
                    settings.setXmppPassword(values.getAsString(key));
                    break;
                case "XMPPPath":
                    settings.setXmppPath(values.getAsString(key));
                    break;
                case "XMPPPort":
                    settings.setXmppPort(values.getAsInteger(key));
                    break;
                case "SIPServerAddress":
                    settings.setSipServerAddress(values.getAsString(key));
                    break;
                case "SIPDomain":
                    settings.setSipDomain(values.getAsString(key));
                    break;
                case "SIPUserName":
                    settings.setSipUserName(values.getAsString(key));
                    break;
                case "SIPPassword":
                    settings.setSipPassword(values.getAsString(key));
                    break;
                case "SIPServerType":
                    settings.setSipServerType(values.getAsString(key));
                    break;
                case "SIPIPv6Address":
                    settings.setSipIPv6Address(values.getAsString(key));
                    break;
                case "CustomerName":
                    settings.setCustomerName(values.getAsString(key));
                    break;
            }
        }

        log.debug("Settings loaded");
        return settings;
    }

    public void saveFeatureCodes(final FeatureCodes codes) {
        ContentValues values = new ContentValues();
        for (FeatureCodes.Feature feature : codes.getEntity()) {
            values.put(feature.getFeature(), feature.getCode());
        }

        // When the list is empty nothing is written and no notifications are queued. If a feature
        // name appears twice, the later code wins because put overwrites.
        if (values.size() > 0) {
            store.setValues(values, "feature_codes", false);
        }
    }

    public Map<String, String> loadFeatureCodes() {
        ContentValues values = store.getValuesByType("feature_codes");
        // The map is sized from the row count, and each stored value is copied as text.
        HashMap<String, String> stringString = new HashMap<>(values.size());
        for (String key : values.keySet()) {
            stringString.put(key, values.getAsString(key));
        }
        return stringString;
    }

    /**
     * The stored text is parsed with Boolean.valueOf, so only "true" in any letter case reads as
     * enabled; the default applies only when no row is found.
     */
    public boolean getFlag(String flag, String type) {
        // These flags default to enabled when nothing is stored
        return store.getBoolean(flag, type, flag.equals("LoggingEnabled") || flag.equals("ShowLocationPrefix") || flag.equals("IsTestEnabled"));
    }

    public List<Integer> getFavoriteUserIds() {
        String idsString = store.getString("FavoriteUserIds", "local", "");
        // StringUtils.split treats a run of commas as one separator, so "4,,7" yields 4 and 7, and
        // the empty default yields no items.
        String[] itemsStr = StringUtils.split(idsString, ',');
        List<Integer> items = new ArrayList<>();
        for (String i : itemsStr) {
            // An entry that is not a number is logged and skipped, so "1,x,3" gives [1, 3].
            try {
                items.add(Integer.valueOf(i));
            } catch (NumberFormatException fe) {
                log.error("Failed parse int\n", fe);
            }
        }
        return items;
    }

    public void setFavoriteUserIds(List<Integer> item) {
        // StringUtils.join turns [4, 7] into "4,7", and an empty list becomes an empty string.
        store.setString("FavoriteUserIds", StringUtils.join(item, ','), "local");
    }

    public void addFavoriteUserId(Integer item) {
        List<Integer> items = getFavoriteUserIds();
        // Duplicates are not checked, so adding an id that is already present stores it twice.
        items.add(item);
        setFavoriteUserIds(items);
    }

    public void removeFavoriteUserId(Integer item) {
        removeFavoriteUserIds(Collections.singletonList(item));
    }

    public void removeFavoriteUserIds(List<Integer> items) {
        List<Integer> mItems = getFavoriteUserIds();
        // removeAll drops every occurrence of each given id, so duplicates left by
        // addFavoriteUserId are removed together.
        mItems.removeAll(items);
        setFavoriteUserIds(mItems);
    }

    public void setSettingsSynced(boolean isSynced) {
        // This is the same "default" key that SettingsPreferences' editor sets to false on commit.
        store.setBoolean("IsSettingsSynced", isSynced, "default", false);
    }

    public static void setSettingsSynced(Context context, boolean isSynced) {
        SettingsStore store = new SettingsStore(context);
        store.setBoolean("IsSettingsSynced", isSynced, "default", false);
    }

    public static boolean isSettingsSynced(Context context) {
        SettingsStore store = new SettingsStore(context);
        // A missing key reads as true, so the settings count as synced until something marks them
        // otherwise.
        return store.getBoolean("IsSettingsSynced", "default", true);
    }
}
