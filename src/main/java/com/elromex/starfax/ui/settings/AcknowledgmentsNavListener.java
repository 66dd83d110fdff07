/*
 * Toolbar navigation handler for AcknowledgmentsFragment. A click pops the fragment manager's back
 * stack, undoing the transaction that OpenAboutListener added.
 */
package com.elromex.starfax.ui.settings;

import android.view.View;

final class AcknowledgmentsNavListener implements View.OnClickListener {
    private final AcknowledgmentsFragment fragment;

    private AcknowledgmentsNavListener(AcknowledgmentsFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(AcknowledgmentsFragment fragment) {
        return new AcknowledgmentsNavListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.getFragmentManager().popBackStack();
    }
}
