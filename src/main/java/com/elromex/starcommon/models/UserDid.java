package com.elromex.starcommon.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A fax number (DID) of a user at a location. Unknown JSON properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDid {

    /**
     * Kept as a string, so leading zeros and any symbols in the number survive.
     */
    private String did;
    /**
     * Both ids are boxed and null when the JSON leaves them out.
     */
    private Integer userId;
    private Integer locationId;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getLocationId() {
        return locationId;
    }

    public void setLocationId(Integer locationId) {
        this.locationId = locationId;
    }
}
