package com.elromex.starcommon.exceptions;

/**
 * Carries a numeric code, such as the HTTP status set by HttpErrorHandler.
 */
public class ErrorCodeException extends AppException {
    private int code;

    /**
     * Constructor used when creating a new exception in response to some error
     *
     * @param code    the error code
     * @param message description of exception
     */
    public ErrorCodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Includes the code so logs show it without calling getCode.
        return ErrorCodeException.class.getCanonicalName() + ": code = " + code + ", message = " + getMessage();
    }
}
