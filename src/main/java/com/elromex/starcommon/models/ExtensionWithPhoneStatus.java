/*
 * An Extension that also carries call-state text (source and destination channel, destination name
 * and number, a status description) next to the inherited extension data. JSON is read through
 * ExtensionWithSipDeserializer, the same deserializer ExtensionWithSip names, not by Jackson's
 * default bean mapping. The copy constructor turns a plain Extension into this type; the
 * call-state fields start null and are then filled through the setters.
 */
package com.elromex.starcommon.models;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.elromex.starcommon.models.deserializers.ExtensionWithSipDeserializer;

/**
 * With a custom deserializer in charge, a field added to this class is read from JSON only if that
 * deserializer sets it.
 */
@JsonDeserialize(using = ExtensionWithSipDeserializer.class)
public class ExtensionWithPhoneStatus extends Extension {

    private String sourceChannel;
    private String destinationChannel;
    private String destinationName;
    private String destinationNumber;
    private String statusDescription;

    public ExtensionWithPhoneStatus() {}

    /**
     * Copies nine inherited properties one by one through the setters; an Extension property not
     * listed here keeps its default, and a null argument throws NullPointerException on the first
     * getter.
     */
    public ExtensionWithPhoneStatus(Extension extension) {
        setId(extension.getId());
        setExtension(extension.getExtension());
        setCallerId(extension.getCallerId());
        setAvailabilityStatus(extension.getAvailabilityStatus());
        setNumber(extension.getNumber());
        setStatus(extension.getStatus());
        setUserId(extension.getUserId());
        setLocationId(extension.getLocationId());
        setFavorite(extension.isFavorite());
    }

    public String getSourceChannel() {
        return sourceChannel;
    }

    public void setSourceChannel(String sourceChannel) {
        this.sourceChannel = sourceChannel;
    }

    public String getDestinationChannel() {
        return destinationChannel;
    }

    public void setDestinationChannel(String destinationChannel) {
        this.destinationChannel = destinationChannel;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String getDestinationNumber() {
        return destinationNumber;
    }

    public void setDestinationNumber(String destinationNumber) {
        this.destinationNumber = destinationNumber;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    @Override
    public String toString() {
        // Prints only the five fields declared in this class, none of the inherited extension
        // data.
        return "ExtensionWithPhoneStatus{" +
                "sourceChannel='" + sourceChannel + '\'' +
                ", destinationChannel='" + destinationChannel + '\'' +
                ", destinationName='" + destinationName + '\'' +
                ", destinationNumber='" + destinationNumber + '\'' +
                ", statusDescription='" + statusDescription + '\'' +
                '}';
    }
}
