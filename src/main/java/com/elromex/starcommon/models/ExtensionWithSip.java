/*
 * An Extension extended with the phone family and SIP credentials, read from JSON by the custom
 * deserializer named in the annotation rather than by default bean mapping.
 */
package com.elromex.starcommon.models;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.elromex.starcommon.models.deserializers.ExtensionWithSipDeserializer;

@JsonDeserialize(using = ExtensionWithSipDeserializer.class)
public class ExtensionWithSip extends Extension {

    private PhoneFamily phoneFamily;
    private Sip sipCredentials;

    public PhoneFamily getPhoneFamily() {
        return phoneFamily;
    }

    public void setPhoneFamily(PhoneFamily phoneFamily) {
        this.phoneFamily = phoneFamily;
    }

    public Sip getSipCredentials() {
        return sipCredentials;
    }

    public void setSipCredentials(Sip sipCredentials) {
        this.sipCredentials = sipCredentials;
    }

    /**
     * Three fixed constants; how a JSON value outside them is handled is up to the deserializer.
     */
    public enum PhoneFamily {
        ANDROID, IPHONE, UNKNOWN
    }
}
