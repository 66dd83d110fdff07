/*
 * Toolbar navigation handler for the settings screen. A click finishes the hosting activity
 * instead of popping a fragment.
 */
package com.elromex.starfax.ui.settings;

import android.view.View;

final class SettingsNavListener implements View.OnClickListener {
    private final SettingsFragment fragment;

    private SettingsNavListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SettingsFragment fragment) {
        return new SettingsNavListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.getActivity().finish();
    }
}
