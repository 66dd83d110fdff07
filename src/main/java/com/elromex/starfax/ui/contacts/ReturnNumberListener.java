package com.elromex.starfax.ui.contacts;

import com.elromex.starcommon.ui.pager.ValueCallback;

/**
 * Ends the activity with the long-clicked number as its result.
 */
final class ReturnNumberListener implements ValueCallback {

    private final ContactsActivity activity;

    private ReturnNumberListener(ContactsActivity activity) {
        this.activity = activity;
    }

    public static ValueCallback create(ContactsActivity activity) {
        return new ReturnNumberListener(activity);
    }

    @Override
    public void accept(Object number) {
        // Same path as a picked number, so both return under the "number" key.
        activity.returnNumber((String) number);
    }
}
