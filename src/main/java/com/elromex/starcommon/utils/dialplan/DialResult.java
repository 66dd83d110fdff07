/*
 * Carries the outcome of a parse: the display string as number, the stripped input, the optional
 * leading part and extension part, and the call type.
 */
package com.elromex.starcommon.utils.dialplan;

public class DialResult {
    private String number;
    private String input;
    private String prefix;
    private String suffix;
    private DialType type;

    public DialResult(String number, DialType type) {
        this.number = number;
        this.type = type;
    }

    public static DialResult createFull(String input, String number, DialType type, String prefix, String suffix) {
        DialResult result = new DialResult(number, type);

        result.input = input;
        result.prefix = prefix;
        result.suffix = suffix;

        return result;
    }

    /**
     * Leaves input, prefix and suffix null, so getInput returns null for such results.
     */
    public static DialResult createSimple(String number, DialType type) {
        return new DialResult(number, type);
    }

    public String getNumber() {
        return number;
    }

    public String getInput() {
        return input;
    }
}
