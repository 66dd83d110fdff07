/*
 * Ends ContactsActivity with the number of the contact picked in the fragment, delivering it to
 * the caller through the result intent built by returnNumber.
 */
package com.elromex.starfax.ui.contacts;

import com.elromex.starcommon.ui.pager.ValueCallback;

final class ReturnNumberListener implements ValueCallback<String> {

    private final ContactsActivity activity;

    private ReturnNumberListener(ContactsActivity activity) {
        this.activity = activity;
    }

    public static ValueCallback<String> create(ContactsActivity activity) {
        return new ReturnNumberListener(activity);
    }

    @Override
    public void accept(String number) {
        activity.returnNumber(number);
    }
}
