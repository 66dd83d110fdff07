/*
 * Holds one configured dial prefix: its digits, the setting name it came from, whether it routes
 * internally or externally, and the call type a match yields.
 */
package com.elromex.starcommon.utils.dialplan;

public class DialPrefix {
    private String prefix;
    private String key;
    private DialDirection direction;
    private DialType type;

    public DialPrefix(String prefix, String key, DialDirection direction, DialType type) {
        this.prefix = prefix;
        this.key = key;
        this.direction = direction;
        this.type = type;
    }

    public static DialPrefix create(String prefix, String key, DialDirection direction, DialType type) {
        return new DialPrefix(prefix, key, direction, type);
    }

    public String getPrefix() {
        return prefix;
    }

    public DialDirection getDirection() {
        return direction;
    }

    public DialType getType() {
        return type;
    }

    @Override
    public String toString() {
        // Joins prefix, setting name, a direction word and type into one readable line.
        return String.format("%s - %s [%sternal] %s",
                prefix, key,
                direction == DialDirection.Internal ? "in" : "out",
                type
        );
    }
}
