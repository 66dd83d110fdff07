package com.elromex.starcommon.exceptions;

/**
 * Base of the app's checked exceptions; stack traces are never captured, so logs show only message
 * and cause.
 */
public class AppException extends Exception {

    /**
     * Constructor used when another exception was caught
     *
     * @param message description of exception
     * @param e       another exception which was caught
     */
    public AppException(String message, Throwable e) {
        super(message, e);
    }

    /**
     * Constructor used when creating a new exception in response to some error
     *
     * @param message description of exception
     */
    public AppException(String message) {
        super(message);
    }

    /**
     * Overridden so that no stack trace is captured
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        // An empty trace keeps construction cheap, but also leaves nothing to locate where the
        // error was raised.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
