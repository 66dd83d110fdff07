/*
 * Jackson-bound holder of two display flags and a help message; the message comes from the
 * snake_case key "help_message", and any other unknown key is ignored.
 */
package com.elromex.starcommon.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PasswordState {

    /**
     * Primitive booleans, so a key missing from the JSON leaves the flag false.
     */
    private boolean displayNotNowOption;
    private boolean displayPasswordChange;
    @JsonProperty("help_message")
    private String helpMessage;

    public boolean isDisplayNotNowOption() {
        return displayNotNowOption;
    }

    public void setDisplayNotNowOption(boolean displayNotNowOption) {
        this.displayNotNowOption = displayNotNowOption;
    }

    public boolean isDisplayPasswordChange() {
        return displayPasswordChange;
    }

    public void setDisplayPasswordChange(boolean displayPasswordChange) {
        this.displayPasswordChange = displayPasswordChange;
    }

    public String getHelpMessage() {
        return helpMessage;
    }

    public void setHelpMessage(String helpMessage) {
        this.helpMessage = helpMessage;
    }
}
