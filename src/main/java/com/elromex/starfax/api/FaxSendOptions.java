/*
 * Mutable holder for optional fax settings that SendFaxUrlTask turns into query parameters when
 * updating a fax. Every field starts as null, meaning not set.
 */
package com.elromex.starfax.api;

public class FaxSendOptions {

    /**
     * Boxed so that null can mean unspecified; SendFaxUrlTask sends forwarding and resend only
     * when they are non-null, as true or false.
     */
    private Boolean forwarding, resend;
    /**
     * SendFaxUrlTask skips any of these that is null or empty, so setting "" has the same effect
     * as leaving it unset.
     */
    private String  companyName, cpFooter, cpHeader, attention, message, subject, senderName;


    public Boolean getResend() {
        return resend;
    }

    public void setResend(Boolean resend) {
        this.resend = resend;
    }

    public Boolean getForwarding() {
        return forwarding;
    }

    public void setForwarding(Boolean forwarding) {
        this.forwarding = forwarding;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCpFooter() {
        return cpFooter;
    }

    public String getCpHeader() {
        return cpHeader;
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

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}
