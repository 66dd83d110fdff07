package com.elromex.starcommon.exceptions;

/**
 * Catch-all AppException for errors that have no error code or special option.
 */
public class GenericException extends AppException {

    /**
     * Constructor used when another exception was caught
     *
     * @param message description of exception
     * @param e       another exception which was caught
     */
    public GenericException(String message, Throwable e) {
        super(message, e);
    }

    /**
     * Constructor used when creating a new exception in response to some error
     *
     * @param message description of exception
     */
    public GenericException(String message) {
        super(message);
    }
}
