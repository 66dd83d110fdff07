/*
 * Handles clicks on the app info preference by replacing the settings content with
 * AcknowledgmentsFragment, using slide animations.
 */
package com.elromex.starfax.ui.settings;

import android.support.v7.preference.Preference;

import com.elromex.starfax.R;

final class OpenAboutListener implements Preference.OnPreferenceClickListener {
    private final SettingsFragment fragment;

    private OpenAboutListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    public static Preference.OnPreferenceClickListener create(SettingsFragment fragment) {
        return new OpenAboutListener(fragment);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The animations are given as enter, exit, pop enter and pop exit. The transaction is
        // added to the back stack, so AcknowledgmentsNavListener or a back press can return to
        // settings.
        fragment.getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.content, new AcknowledgmentsFragment())
                .addToBackStack(null)
                .commit();

        // Returning true marks the click as handled.
        return true;
    }
}
