/*
 * Adapts the fragment's phone-click callback into a call through ExternalAppLauncher, using the
 * activity held since creation as the context for launching.
 */
package com.elromex.starfax.ui.contacts;

import com.elromex.starcommon.ui.pager.ValueCallback;
import com.elromex.starfax.util.ExternalAppLauncher;

/**
 * Places a phone call to the number passed in.
 */
final class CallNumberListener implements ValueCallback<String> {

    private final ContactsActivity activity;

    private CallNumberListener(ContactsActivity activity) {
        this.activity = activity;
    }

    public static ValueCallback<String> create(ContactsActivity activity) {
        return new CallNumberListener(activity);
    }

    @Override
    public void accept(String number) {
        // The number is passed on unchanged, with no check for null or empty here.
        ExternalAppLauncher.callWithStarphone(activity, number);
    }
}
