/*
 * Classifies a dialled string against a DialPlanConfig and produces a display form and a call
 * type. Parsing runs in a fixed order: strip characters other than digits, * and #, check for an
 * exact feature code, try internal prefixes, then treat anything longer than a full internal
 * number as outside dialling, and finally split shorter input into leading and extension parts.
 * The static helpers format North American style numbers and strip characters, and need no config.
 */
package com.elromex.starcommon.utils.dialplan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DialPlanParser {
    private DialPlanConfig config;
    /**
     * Matches every character that is not a digit, star or hash.
     */
    private static Pattern INVALID_CHARS_PATTERN = Pattern.compile("[^0-9*#]");
    private static Pattern STAR_HASH_PATTERN = Pattern.compile(".*[*#].*");

    public DialPlanParser(DialPlanConfig config) {
        this.config = config;
    }

    /**
     * Input must not be null. includeCountryCode also turns on splitting of the leading digits in
     * display values, and changes how outside prefixes are shown.
     */
    public DialResult parse(String input, boolean includeCountryCode, boolean splitInternalPinEntry) {
        input = stripInvalidChars(input);

        final int inputLength = input.length();
        final int fullExtensionLength = config.getPrefixDigitLength() + config.getExtensionDigitLength();

        // empty number
        if (inputLength == 0) return DialResult.createFull(input, input, DialType.Invalid, null, null);

        splitInternalPinEntry = includeCountryCode || splitInternalPinEntry;

        // ignore parsing if it's a feature code
        ExtensionEntry extIntEntry = config.getExtensions().get(input);
        if (extIntEntry != null) {
            return DialResult.createFull(input, input, extIntEntry.getType(), null, null);
        }

        // parsed prefix routing is given preference
        // dialing something in the pattern of: X###, with the exact length will be interpreted as prefixed
        for (DialPrefix prefix : config.getInternalPrefixes()) {
            int prefixLength = prefix.getPrefix().length();

            if (inputLength == fullExtensionLength + prefixLength) {
                // the first digits of the extension resemble one of the prefixes
                if (input.substring(config.getPrefixDigitLength()).substring(0, prefixLength).equals(prefix.getPrefix())) {
                    String part1 = input.substring(0, config.getPrefixDigitLength());
                    String part2 = input.substring(config.getPrefixDigitLength() + prefixLength);
                    String displayValue = String.format("%s%s%s-%s",
                            !splitInternalPinEntry ? "" : part1,
                            splitInternalPinEntry && config.getPrefixDigitLength() > 0 ? "-" : "",
                            prefix.getPrefix(), part2
                    );

                    return DialResult.createFull(input, displayValue, prefix.getType(), part1, part2);
                }
            } else if (inputLength == config.getExtensionDigitLength() + prefixLength && input.substring(0, prefixLength).equals(prefix.getPrefix())) {
                // Short form without leading digits: "8555" gives part2 "555" and display "8-555".
                String part2 = input.substring(prefixLength);

                return DialResult.createFull(input, String.format("%s-%s", prefix.getPrefix(), part2), prefix.getType(), null, part2);
            }
        }

        // outside number
        if (inputLength > fullExtensionLength) {
            for (DialPrefix prefix : config.getExternalPrefixes()) {
                int prefixLength = prefix.getPrefix().length();

                // outside dialing prefix
                if (input.indexOf(prefix.getPrefix()) == 0 &&
                        // possible phone number
                        (input.length() == prefixLength + 7 || input.length() >= prefixLength + 10)) {
                    // Needs the prefix at the very start and seven or at least ten digits after
                    // it. With prefix "9" and includeCountryCode, "95551234" is shown as "9,
                    // 555-1234"; without it the whole input, prefix included, is formatted.
                    return DialResult.createFull(
                            input, String.format("%s%s%s",
                                    includeCountryCode ? prefix.getPrefix() : "",
                                    includeCountryCode ? ", " : "",
                                    formatNumber(
                                            includeCountryCode ? input.substring(prefixLength) : input,
                                            includeCountryCode
                                    )
                            ), prefix.getType(), null,
                            null
                    );
                }
            }

            // No outside prefix fit, so the full string is formatted and typed External.
            return DialResult.createFull(
                    input, formatNumber(input, includeCountryCode), DialType.External,
                    null, null
            );
        } else {
            // is at least the prefix length
            if (inputLength >= config.getPrefixDigitLength() &&
                    (config.getPrefixDigitLength() != 0 || inputLength > config.getExtensionDigitLength())) {
                // An input of exactly the extension length is a plain internal extension with no
                // leading part.
                if (inputLength == config.getExtensionDigitLength()) {
                    return DialResult.createFull(input, input, DialType.Internal, null, input);
                } else if (inputLength == config.getPrefixDigitLength()) {
                    // Only the leading digits so far: "12" shows as "12-" and stays Invalid until
                    // more digits arrive.
                    return DialResult.createFull(input, String.format("%s-", input), DialType.Invalid, input, null);
                } else {
                    // Between the two lengths: with the defaults "12555" splits into "12" and
                    // "555", shown as "12-555" when split and "555" otherwise; "1255" gives "12"
                    // and "55".
                    if (inputLength <= fullExtensionLength) {
                        String part1 = input.substring(0, config.getPrefixDigitLength());
                        String part2 = input.substring(config.getPrefixDigitLength());
                        String displayValue = String.format("%s%s%s",
                                !splitInternalPinEntry ? "" : part1,
                                splitInternalPinEntry ? "-" : "",
                                part2
                        );

                        return DialResult.createFull(input, displayValue, DialType.Internal, part1, part2);
                    }

                    return DialResult.createSimple(input, DialType.Invalid);
                }
            }
        }

        // Reached by input shorter than the leading-digit length, such as a single digit with the
        // defaults.
        return DialResult.createFull(input, input, DialType.Invalid, null, null);
    }

    /**
     * Returns the input unchanged when it has more than 11 characters, is 11 long without a
     * leading 1, or contains * or #. A leading 1 is dropped and, when includeCountryCode is set,
     * shown again as "1 " before the area code.
     */
    public static String formatNumber(String number, boolean includeCountryCode) {
        int length = number.length();
        boolean isInternational = length > 0 && number.charAt(0) == '1';

        // don't format numbers over 11 digits or an 11 digit number that doesn't start with a 1
        if (length <= 11 && (length != 11 || number.charAt(0) == '1') && !STAR_HASH_PATTERN.matcher(number).matches()) {
            String areaCode = null;
            if (isInternational) {
                number = number.substring(1);
                --length;
            }

            String exchange;
            String line;
            // Three characters or fewer are returned bare, so "1555" becomes "555".
            if (length <= 3) {
                exchange = number;
                line = "";
            } else if (length <= 7 && !isInternational) {
                // Local seven-digit form: "5551234" becomes "555-1234".
                exchange = number.substring(0, 3);
                line = number.substring(3);
            } else {
                // Area-code form, also used for any shorter number that had a leading 1:
                // "5551234567" gives "(555) 123-4567", "15551234567" with includeCountryCode gives
                // "1 (555) 123-4567", and "15551" gives "(555) 1".
                areaCode = number.substring(0, 3);
                // Math.min keeps the exchange inside the string when fewer than six digits remain.
                exchange = number.substring(3, 3 + Math.min(3, length - 3));
                line = length > 6 ? number.substring(6) : "";

                while (areaCode.length() < 3) {
                    areaCode = String.format("%s ", areaCode);
                }
            }

            return areaCode != null ?
                    String.format("%s(%s) %s%s%s",
                            includeCountryCode && isInternational ? "1 " : "",
                            areaCode, exchange, line.length() > 0 ? "-" : "", line) :
                    String.format("%s%s%s", exchange, line.length() > 0 ? "-" : "", line);
        }
        // left unformatted
        return number;
    }

    /**
     * Builds a new list; null elements pass through as null.
     */
    public static List<String> stripAllInvalidChars(List<String> input) {
        List<String> result = new ArrayList<>();
        for (String s : input) {
            result.add(stripInvalidChars(s));
        }
        return result;
    }

    /**
     * Null and empty strings are returned as they are; anything else keeps only digits, * and #,
     * so "(555) 123-4567" becomes "5551234567".
     */
    public static String stripInvalidChars(String input) {
        if (input == null || input.length() == 0) return input;

        return INVALID_CHARS_PATTERN.matcher(input).replaceAll("");
    }
}
