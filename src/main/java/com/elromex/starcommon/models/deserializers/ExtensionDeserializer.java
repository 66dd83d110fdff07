/*
 * Converts an extension JSON object into an Extension model in two steps. Jackson first binds the
 * raw fields into the nested ExtensionResponse holder, then deserializeExtension copies them onto
 * the model and turns the phone status text into a numeric status. The copy method is generic and
 * protected, so a subclass can pass its own model and response types and reuse the shared field
 * copying.
 */
package com.elromex.starcommon.models.deserializers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.elromex.starcommon.models.Extension;

import java.io.IOException;

public class ExtensionDeserializer extends JsonDeserializer<Extension> {
    @Override
    public Extension deserialize(final JsonParser parser, final DeserializationContext context) throws IOException {
        ExtensionResponse extension = parser.readValueAs(ExtensionResponse.class);
        Extension sip = new Extension();
        return deserializeExtension(sip, extension);
    }

    protected <T extends Extension, V extends ExtensionResponse> T deserializeExtension(T extension, V extensionResponse) {
        extension.setId(extensionResponse.id);
        extension.setExtension(extensionResponse.extension);
        extension.setCallerId(extensionResponse.callerId);
        extension.setAvailabilityStatus(extensionResponse.availabilityStatus);
        // Only the exact text "Registered" gives status 0; any other value, including a missing
        // one, gives -1. Calling equals on the literal keeps a null phoneStatus from throwing.
        extension.setStatus("Registered".equals(extensionResponse.phoneStatus) ? 0 : -1);
        extension.setUserId(extensionResponse.userId);
        extension.setLocationId(extensionResponse.locationId);
        extension.setFrameworkHide(extensionResponse.frameworkHide);
        extension.setDirectoryHide(extensionResponse.directoryHide);
        return extension;
    }

    /**
     * Unknown JSON properties are skipped instead of failing the read. Because both hide flags are
     * primitives, an absent flag reads as false.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    protected static class ExtensionResponse {
        public Integer id;
        public String extension;
        public String callerId;
        public String availabilityStatus;
        public String phoneStatus;
        public Integer userId;
        public Integer locationId;
        public boolean directoryHide;
        /**
         * This one JSON name is snake case, while the other fields bind by their own names.
         */
        @JsonProperty("framework_hide")
        public boolean frameworkHide;
    }
}
