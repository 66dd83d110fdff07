/*
 * Pairs an exact dialled string with the setting name that defined it and the call type it maps
 * to; DialPlanConfig stores these by dialled string and the parser reads only the type.
 */
package com.elromex.starcommon.utils.dialplan;

public class ExtensionEntry {
    private String key;
    private String extension;
    private DialType type;

    public ExtensionEntry(String key, String extension, DialType type) {
        this.key = key;
        this.extension = extension;
        this.type = type;
    }

    public static ExtensionEntry create(String key, String extension, DialType type) {
        return new ExtensionEntry(key, extension, type);
    }

    public DialType getType() {
        return type;
    }

    @Override
    public String toString() {
        return String.format("%s - %s (%s)", key, extension, type);
    }
}
