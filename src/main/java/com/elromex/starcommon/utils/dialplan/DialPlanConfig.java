/*
 * Builds the dial-plan rules from a map of named feature-code settings. Each recognised setting
 * name either adds a prefix, registers exact-match extensions, or sets a digit length or flag, and
 * unknown names are ignored. The parser reads the result only through the getters, which split
 * prefixes by direction and hand out a copy of the extension map. The settings map is walked in
 * its own iteration order, so a setting that depends on another, such as the parking range, is
 * resolved only once both values have been seen.
 */
package com.elromex.starcommon.utils.dialplan;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DialPlanConfig {
    /**
     * Digits in the leading part of an internal number; with the default 2 and extension length 3,
     * a full internal number is five digits.
     */
    int prefixDigitLength = 2;
    int extensionDigitLength = 3;
    /**
     * Exact dialled strings mapped to their feature; a later put with the same key replaces the
     * earlier one, so a parking position can overwrite a park extension with the same digits.
     */
    HashMap<String, ExtensionEntry> extensions = new HashMap<>();
    /**
     * DialPrefix does not override equals or hashCode, so this set keeps every added prefix object
     * even when two share the same digits.
     */
    Set<DialPrefix> prefixes = new HashSet<>();
    boolean keySystemMode = true;
    boolean enterpriseDialing;
    boolean useOutsideLinePrefix;

    /**
     * Instances come only from fromSettings.
     */
    private DialPlanConfig() {}

    /**
     * Any value read as a number must be an integer string, otherwise Integer.parseInt throws
     * NumberFormatException and no config is returned.
     */
    public static DialPlanConfig fromSettings(Map<String, String> settings) {
        final DialPlanConfig conf = new DialPlanConfig();
        // Tells the shared park case below whether the current value is the start position or the
        // count.
        boolean pullParkPositions = false;
        int parkingStart = 0;
        int parkingLen = 0;

        // extract common prefixes and extension parsing settings
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            String key = setting.getKey();
            String value = setting.getValue();

            switch (setting.getKey()) {
                case "Outside Line Prefix":
                    conf.prefixes.add(DialPrefix.create(value, key, DialDirection.External, DialType.External));
                    break;
                case "Intercom Prefix":
                    conf.prefixes.add(DialPrefix.create(value, key, DialDirection.Internal, DialType.Intercom));
                    break;
                case "Park and Page Prefix":
                    conf.prefixes.add(DialPrefix.create(value, key, DialDirection.Internal, DialType.ParkPage));
                    break;
                case "Directed Park Prefix":
                    conf.prefixes.add(DialPrefix.create(value, key, DialDirection.Internal, DialType.Park));
                    break;
                case "Dial Analog Prefix":
                    conf.prefixes.add(DialPrefix.create(value, key, DialDirection.External, DialType.ExternalAnalog));
                    break;
                case "Voicemail Prefix":
                    conf.prefixes.add(DialPrefix.create(value, key, DialDirection.Internal, DialType.VoicemailDirect));
                    break;
                case "Agent Dial Prefix":
                    conf.prefixes.add(DialPrefix.create(value, key, DialDirection.Internal, DialType.Agent));
                    break;
                case "Intercept Prefix":
                    conf.prefixes.add(DialPrefix.create(value, key, DialDirection.Internal, DialType.Intercept));
                    // Intercept is both a prefix and a standalone code, so dialling the bare
                    // prefix value matches the extension map before any prefix parsing.
                    conf.extensions.put(value, ExtensionEntry.create(key, value, DialType.Intercept));
                    break;
                case "Dial-In Recording Extension":
                    conf.extensions.put(value, ExtensionEntry.create(key, value, DialType.RecordingCreate));
                    break;
                case "Park Extension":
                    conf.extensions.put(value, ExtensionEntry.create(key, value, DialType.Park));
                    break;
                case "Park Silent Extension":
                    conf.extensions.put(value, ExtensionEntry.create(key, value, DialType.ParkSilent));
                    break;
                case "Operator Extension":
                    conf.extensions.put(value, ExtensionEntry.create(key, value, DialType.Operator));
                    break;
                case "VM Extension":
                    conf.extensions.put(value, ExtensionEntry.create(key, value, DialType.VoicemailSelf));
                    break;
                case "Parking Lot Start":
                    pullParkPositions = true;
                    // falls through
                case "Park Positions":
                    if (pullParkPositions) {
                        // Cleared so a later Park Positions entry is read as the count.
                        pullParkPositions = false;
                        parkingStart = Integer.parseInt(value);
                    } else {
                        parkingLen = Integer.parseInt(value);
                    }

                    // register every parking position once both start and count are known
                    if (parkingStart > 0 && parkingLen > 0) {
                        int parkingEnd = parkingStart + parkingLen;
                        for (int position = parkingStart; position <= parkingEnd; position++) {
                            String extension = String.format("%s", position);

                            conf.extensions.put(extension, ExtensionEntry.create(key, extension, DialType.Park));
                            conf.extensions.put(String.format("*%s", extension), ExtensionEntry.create(key, extension, DialType.ParkSilent));
                        }
                    }
                    break;
                case "Emergency Extension":
                    conf.extensions.put(value, ExtensionEntry.create(key, value, DialType.Emergency));
                    break;
                case "S2S Extension":
                    conf.extensions.put(value, ExtensionEntry.create(key, value, DialType.Star2Star));
                    break;
                case "Directory Information":
                    conf.extensions.put(value, ExtensionEntry.create(key, value, DialType.Information));
                    break;
                case "Key System Mode":
                    // Only the exact lowercase string "true" sets the flag; "True" or any other
                    // value leaves it false.
                    conf.keySystemMode = value.equals("true");
                    break;
                case "Prefix Digit Length":
                    // Changes how the parser splits internal numbers; zero here makes the full
                    // internal length equal the extension length.
                    conf.prefixDigitLength = Integer.parseInt(value);
                    break;
                case "Extension Digit Length":
                    conf.extensionDigitLength = Integer.parseInt(value);
                    break;
                case "Use Outside Line Prefix":
                    conf.useOutsideLinePrefix = value.equals("true");
                    break;
                case "Enterprise Dialing":
                    conf.enterpriseDialing = value.equals("true");
                    break;
            }
        }

        return conf;
    }

    public int getPrefixDigitLength() {
        return prefixDigitLength;
    }

    public int getExtensionDigitLength() {
        return extensionDigitLength;
    }

    /**
     * Returns a new map on each call, so callers can change it without touching the config; the
     * entries themselves are shared.
     */
    public HashMap<String, ExtensionEntry> getExtensions() {
        return new HashMap<>(extensions);
    }

    public Set<DialPrefix> getInternalPrefixes() {
        return filterByDirection(DialDirection.Internal);
    }

    public Set<DialPrefix> getExternalPrefixes() {
        return filterByDirection(DialDirection.External);
    }

    /**
     * Walks all prefixes on each call and returns a new set whose iteration order follows the
     * HashSet, so callers must not rely on it.
     */
    private Set<DialPrefix> filterByDirection(DialDirection direction) {
        Set<DialPrefix> result = new HashSet<>();

        for (DialPrefix entry : prefixes) {
            if (entry.getDirection() == direction)
                result.add(entry);
        }

        return result;
    }
}
