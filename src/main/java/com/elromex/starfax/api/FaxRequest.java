/*
 * Holds the cover fields of an outgoing fax as plain getters and setters, with no checks on any
 * value. Because the class is Serializable, the whole object is copied into the intent extra, so
 * every field added here must itself be serializable.
 */
package com.elromex.starfax.api;

import java.io.Serializable;

/**
 * The cover fields of a fax to send; travels to SendFaxService as an intent extra.
 */
public class FaxRequest implements Serializable {

    /**
     * Fields with no setter stay null and are not sent.
     */
    private String senderName, companyName, attention, message, subject, cpFooter, cpHeader;
    /**
     * Boxed, so an unset job id reads as null rather than 0.
     */
    private Integer faxJobId;


    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * Stores companyName, which getCompanyName reads back, though this setter's name differs from
     * the field's.
     */
    public void setSenderCompany(String companyName) {
        this.companyName = companyName;
    }

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCpFooter() {
        return cpFooter;
    }

    public String getCpHeader() {
        return cpHeader;
    }

    public Integer getFaxJobId() {
        return faxJobId;
    }
}
