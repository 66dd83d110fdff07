/*
 * UserInfo plus three lists bound from JSON: fax DIDs, extensions with SIP data, and locations
 * with their customer. Unknown keys are ignored, and a list absent from the JSON stays null rather
 * than empty.
 */
package com.elromex.starcommon.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDetail extends UserInfo {

    private List<UserDid> faxDids;
    /**
     * Each element is built by ExtensionWithSip's custom deserializer, not by default bean
     * mapping.
     */
    private List<ExtensionWithSip> extensions;
    private List<LocationWithCustomer> locations;

    public List<UserDid> getFaxDids() {
        return faxDids;
    }

    public void setFaxDids(List<UserDid> faxDids) {
        this.faxDids = faxDids;
    }

    public List<ExtensionWithSip> getExtensions() {
        return extensions;
    }

    public void setExtensions(List<ExtensionWithSip> extensions) {
        this.extensions = extensions;
    }

    public List<LocationWithCustomer> getLocations() {
        return locations;
    }

    public void setLocations(List<LocationWithCustomer> locations) {
        this.locations = locations;
    }
}
