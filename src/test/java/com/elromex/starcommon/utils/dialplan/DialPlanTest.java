/*
 * Checks the dial-plan parser that is built from stored feature codes, and the static helpers that
 * strip and format dialed digits. The setup saves the codes through SettingsManager and resets
 * DialPlanProvider before getting the parser, so the parser is obtained only after the new codes
 * are stored.
 */
package com.elromex.starcommon.utils.dialplan;

import static org.junit.Assert.assertEquals;

import com.elromex.starcommon.models.FeatureCodes;
import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starfax.AppTestCase;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;

public class DialPlanTest extends AppTestCase {
    private DialPlanParser parser;

    @Before
    public void storeFeatureCodes() throws Exception {
        FeatureCodes codes = new ObjectMapper().readValue("{\"entity\":["
                + "{\"feature\":\"Outside Line Prefix\",\"code\":\"9\"},"
                + "{\"feature\":\"Intercom Prefix\",\"code\":\"7\"},"
                + "{\"feature\":\"Prefix Digit Length\",\"code\":\"2\"},"
                + "{\"feature\":\"Extension Digit Length\",\"code\":\"3\"}]}", FeatureCodes.class);
        new SettingsManager(app).saveFeatureCodes(codes);
        DialPlanProvider.reset(app);
        parser = DialPlanProvider.get(app);
    }

    @Test
    public void formatsNumbersFromStoredFeatureCodes() {
        DialResult external = parser.parse("(555) 123-4567", false, false);
        assertEquals("(555) 123-4567", external.getNumber());
        assertEquals("5551234567", external.getInput());

        DialResult outside = parser.parse("915551234567", true, false);
        assertEquals("9, 1 (555) 123-4567", outside.getNumber());

        // 127012 splits by the stored lengths into prefix 12, intercom code 7 and extension 012;
        // the third argument shows the prefix and without it the prefix is dropped, just as 12345
        // becomes 12-345 or plain 345.
        assertEquals("12-7-012", parser.parse("127012", false, true).getNumber());
        assertEquals("7-012", parser.parse("127012", false, false).getNumber());
        assertEquals("7-012", parser.parse("7012", false, false).getNumber());
        assertEquals("12-345", parser.parse("12345", false, true).getNumber());
        assertEquals("345", parser.parse("345", false, false).getNumber());
        // Input with no digits at all gives an empty number.
        assertEquals("", parser.parse("abc", false, false).getNumber());
    }

    @Test
    public void stripsInvalidCharacters() {
        // Only digits, star and hash survive: spaces, brackets, dashes and the letter are dropped.
        assertEquals("*72#5551234", DialPlanParser.stripInvalidChars("*72# (555) 12-34 x"));
        assertEquals("555-1234", DialPlanParser.formatNumber("5551234", false));
        assertEquals("1 (555) 123-4567", DialPlanParser.formatNumber("15551234567", true));
        // An eleven-digit number that does not start with 1, with the flag off, comes back
        // unformatted.
        assertEquals("25551234567", DialPlanParser.formatNumber("25551234567", false));
        // Numbers with a star or hash are left as typed.
        assertEquals("*725551", DialPlanParser.formatNumber("*725551", false));
    }
}
