package com.elromex.starcommon.api.errors;

import com.elromex.starcommon.exceptions.NotNowOptionException;

/**
 * Raised at sign-in when the server demands a password change; the flag tells whether the user may
 * postpone it.
 */
public class PasswordChangeRequiredException extends NotNowOptionException {

    /**
     * Catch this before NotNowOptionException, which it extends, or the broader handler takes it
     * first.
     */
    public PasswordChangeRequiredException(boolean showNotNow, String message) {
        super(showNotNow, message);
    }
}
