/*
 * Mutable bean for one extension, with a setter for each field and a getter for all but the two
 * hide flags; it holds no logic, so every value is whatever the deserializer or caller last set.
 */
package com.elromex.starcommon.models;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.elromex.starcommon.models.deserializers.ExtensionDeserializer;

/**
 * An extension at a location. The server JSON is read through ExtensionDeserializer; the
 * subclasses name their own deserializer, which takes the place of this one.
 */
@JsonDeserialize(using = ExtensionDeserializer.class)
public class Extension {

    /**
     * The fields from id to locationId follow, in order, the columns of the extension table in
     * ContactsDatabaseHelper, with callerId matching the callerID column.
     */
    private Integer id;
    private String extension;
    private String callerId;
    private String availabilityStatus;
    private String number;
    /**
     * Primitive, so it reads 0 when never set, while the boxed ids read null.
     */
    private int status;
    /**
     * Boxed so it can be null; the extension table's userID column is indexed for lookups by user.
     */
    private Integer userId;
    private Integer locationId;
    /**
     * Favorite and both hide flags have no column in the extension table; the favorite table keys
     * its rows by number text instead.
     */
    private boolean favorite;
    private boolean frameworkHide;
    private boolean directoryHide;

    public Extension() {}

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getAvailabilityStatus() {
        return availabilityStatus;
    }

    public void setAvailabilityStatus(String availabilityStatus) {
        this.availabilityStatus = availabilityStatus;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setFrameworkHide(boolean frameworkHide) {
        this.frameworkHide = frameworkHide;
    }

    public void setDirectoryHide(boolean directoryHide) {
        this.directoryHide = directoryHide;
    }
}
