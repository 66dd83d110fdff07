package com.elromex.starcommon.exceptions;

/**
 * Carries whether the user may dismiss the error with a "not now" choice instead of acting on it.
 */
public class NotNowOptionException extends AppException {
    private final boolean showNotNowOption;

    /**
     * Constructor used when creating a new exception in response to some error
     *
     * @param showNotNowOption flag if we need to show not now option
     * @param message          description of exception.
     */
    public NotNowOptionException(boolean showNotNowOption, String message) {
        super(message);
        this.showNotNowOption = showNotNowOption;
    }

    public boolean getShowNotNowOption() {
        return showNotNowOption;
    }

    @Override
    public String toString() {
        // Prints the flag as well as the message, since the default toString would hide it.
        return NotNowOptionException.class.getCanonicalName() + ": " + "showNotNowOption = " + showNotNowOption + ", message: " + getMessage();
    }
}
