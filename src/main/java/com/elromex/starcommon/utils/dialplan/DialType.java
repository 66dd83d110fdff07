/*
 * Lists the call types the dial plan can assign, each with a display label; Invalid's label is
 * null.
 */
package com.elromex.starcommon.utils.dialplan;

public enum DialType {
    Invalid(null),

    Internal("internal"),
    External("external"),
    ExternalAnalog("external analog"),
    VoicemailDirect("voicemail"),
    VoicemailSelf("my voicemail"),
    Intercom("intercom"),

    Park("park"),
    ParkPage("park & page"),
    ParkSilent("silent park"),

    RecordingCreate("recording dial-in"),
    RecordingCall("recorded call"),

    Operator("operator"),
    Intercept("intercept"),
    Agent("agent"),
    Star2Star("Star2Star"),
    Emergency("emergency"),
    Information("information");

    /**
     * Null for Invalid, so callers showing it must handle that case.
     */
    public final String label;

    DialType(String label) {
        this.label = label;
    }
}
