/*
 * Extends the extension conversion with SIP data. The JSON is bound into ExtensionWithSipResponse,
 * the parent's deserializeExtension copies the shared fields, and then the phone family text and
 * the SIP credentials are added. Because deserializeExtension fills and returns the same object it
 * receives, the result can be cast back to the caller's type.
 */
package com.elromex.starcommon.models.deserializers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.elromex.starcommon.models.ExtensionWithSip;
import com.elromex.starcommon.models.Sip;

import java.io.IOException;

public class ExtensionWithSipDeserializer extends ExtensionDeserializer {
    @Override
    public ExtensionWithSip deserialize(final JsonParser parser, final DeserializationContext context) throws IOException {
        ExtensionWithSipResponse extension = parser.readValueAs(ExtensionWithSipResponse.class);
        ExtensionWithSip extensionWithSip = new ExtensionWithSip();
        return deserializeExtensionWithSip(extensionWithSip, extension);
    }

    protected <T extends ExtensionWithSip, V extends ExtensionWithSipResponse> T deserializeExtensionWithSip(T extensionWithSip, V extension) {
        // Reassigning is harmless here, because the parent method returns the very object passed
        // in, now filled.
        extensionWithSip = deserializeExtension(extensionWithSip, extension);
        extensionWithSip.setPhoneFamily(resolvePhoneFamily(extension.phoneFamily));
        extensionWithSip.setSipCredentials(extension.sipCredentials);
        return (T) extensionWithSip;
    }

    /**
     * Matching is case-sensitive, so "android" and "iphone" map to their families while null,
     * "Android" or any other text become UNKNOWN. The null check must come first, because a switch
     * on a null String throws NullPointerException.
     */
    private ExtensionWithSip.PhoneFamily resolvePhoneFamily(final String phoneFamily) {
        if (phoneFamily == null) {
            return ExtensionWithSip.PhoneFamily.UNKNOWN;
        }
        switch (phoneFamily) {
            case "android":
                return ExtensionWithSip.PhoneFamily.ANDROID;
            case "iphone":
                return ExtensionWithSip.PhoneFamily.IPHONE;
            default:
                return ExtensionWithSip.PhoneFamily.UNKNOWN;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    protected static class ExtensionWithSipResponse extends ExtensionResponse {
        public String phoneFamily;

        public Sip sipCredentials;
    }
}
