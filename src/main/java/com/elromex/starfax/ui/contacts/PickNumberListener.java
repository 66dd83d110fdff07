/*
 * Receives the number chosen through the fragment's fax control and ends ContactsActivity with it
 * as the result, the same path ReturnNumberListener takes for picked contacts.
 */
package com.elromex.starfax.ui.contacts;

import com.elromex.starcommon.ui.pager.ValueCallback;

final class PickNumberListener implements ValueCallback<String> {

    private final ContactsActivity activity;

    private PickNumberListener(ContactsActivity activity) {
        this.activity = activity;
    }

    public static ValueCallback<String> create(ContactsActivity activity) {
        return new PickNumberListener(activity);
    }

    @Override
    public void accept(String number) {
        // A null value is returned as is.
        activity.returnNumber(number);
    }
}
