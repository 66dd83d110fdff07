package com.elromex.starfax.ui.contacts;

import com.elromex.starcommon.ui.pager.ValueCallback;
import com.elromex.starfax.util.ExternalAppLauncher;

/**
 * Places a phone call to the number passed in, which must be a String or the cast throws.
 */
final class CallNumberListener implements ValueCallback {

    private final ContactsActivity activity;

    private CallNumberListener(ContactsActivity activity) {
        this.activity = activity;
    }

    public static ValueCallback create(ContactsActivity activity) {
        return new CallNumberListener(activity);
    }

    @Override
    public void accept(Object number) {
        // A non-String value throws ClassCastException here.
        ExternalAppLauncher.callWithStarphone(activity, (String) number);
    }
}
