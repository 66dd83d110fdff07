/*
 * Closes the contacts screen when the toolbar back control is clicked; ContactsActivity hands an
 * instance to its fragment as the back listener.
 */
package com.elromex.starfax.ui.contacts;

import android.view.View;

final class BackButtonListener implements View.OnClickListener {

    private final ContactsActivity activity;

    private BackButtonListener(ContactsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ContactsActivity activity) {
        return new BackButtonListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
