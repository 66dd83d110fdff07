/*
 * Installs itself as the process-wide uncaught exception handler. Each crash is first written to
 * the application's logger, then handed unchanged to whichever handler was registered before.
 */
package com.elromex.starfax;

// Logs uncaught exceptions before passing them on to the previous handler.
final class ExceptionHandlerWrapper implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private ExceptionHandlerWrapper(Thread.UncaughtExceptionHandler handler) {
        defaultHandler = handler;
    }

    public static Thread.UncaughtExceptionHandler wrap(Thread.UncaughtExceptionHandler handler) {
        return new ExceptionHandlerWrapper(handler);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Depends on StarFaxApplication.log being set, which onCreate does before it installs this
        // wrapper.
        StarFaxApplication.log.error("UncaughtException\n", e);
        defaultHandler.uncaughtException(t, e);
    }
}
