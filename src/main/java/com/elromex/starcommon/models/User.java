/*
 * Mutable bean for one directory user: each field has a plain getter and setter with no logic, so
 * its values are whatever the deserializer or caller set. Names, email, address parts, status and
 * status message sit beside an extension status that the user table has no column for.
 */
package com.elromex.starcommon.models;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.elromex.starcommon.models.deserializers.UserDeserializer;

/**
 * A directory user. The server JSON is read through UserDeserializer, which renames the address
 * fields.
 */
@JsonDeserialize(using = UserDeserializer.class)
public class User {

    /**
     * Boxed, so it stays null until set, whereas the int status fields default to 0.
     */
    private Integer id;
    /**
     * Field order here differs from the user table's, whose columns after _id run alphabetically
     * from addressCity to title.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String prefix;
    private String suffix;
    private String title;
    private String addressCity;
    private String addressCountry;
    private String addressPostalCode;
    /**
     * The matching user table column is named addressState, without the Id suffix; the value is
     * held as text, not as a number.
     */
    private String addressStateId;
    private String addressStreet1;
    private String addressStreet2;
    private String addressType;
    /**
     * Primitive, so it reads 0 when the JSON or caller gives none; it matches the user table's
     * INTEGER status column.
     */
    private int status;
    /**
     * Free text kept beside status, with its own statusMessage column in the user table.
     */
    private String statusMessage;
    /**
     * Has no column in the user table, so it lives only on the object; as an int it reads 0 until
     * set.
     */
    private int extensionStatus;

    public User() {}

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public String getAddressCountry() {
        return addressCountry;
    }

    public void setAddressCountry(String addressCountry) {
        this.addressCountry = addressCountry;
    }

    public String getAddressPostalCode() {
        return addressPostalCode;
    }

    public void setAddressPostalCode(String addressPostalCode) {
        this.addressPostalCode = addressPostalCode;
    }

    public String getAddressStateId() {
        return addressStateId;
    }

    public void setAddressStateId(String addressStateId) {
        this.addressStateId = addressStateId;
    }

    public String getAddressStreet1() {
        return addressStreet1;
    }

    public void setAddressStreet1(String addressStreet1) {
        this.addressStreet1 = addressStreet1;
    }

    public String getAddressStreet2() {
        return addressStreet2;
    }

    public void setAddressStreet2(String addressStreet2) {
        this.addressStreet2 = addressStreet2;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public int getExtensionStatus() {
        return extensionStatus;
    }

    public void setExtensionStatus(int extensionStatus) {
        this.extensionStatus = extensionStatus;
    }
}
