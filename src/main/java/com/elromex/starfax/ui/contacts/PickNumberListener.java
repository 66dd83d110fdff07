package com.elromex.starfax.ui.contacts;

import com.elromex.starcommon.ui.pager.ValueCallback;

/**
 * Ends the activity with the passed number as its result.
 */
final class PickNumberListener implements ValueCallback {

    private final ContactsActivity activity;

    private PickNumberListener(ContactsActivity activity) {
        this.activity = activity;
    }

    public static ValueCallback create(ContactsActivity activity) {
        return new PickNumberListener(activity);
    }

    @Override
    public void accept(Object number) {
        // The value must be a String; a null value is returned as is.
        activity.returnNumber((String) number);
    }
}
