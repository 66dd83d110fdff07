/*
 * Sends clicks on the send-log preference to SettingsFragment.sendLog for the fragment given to
 * create, and reports each click as handled.
 */
package com.elromex.starfax.ui.settings;

import android.support.v7.preference.Preference;

final class SendLogClickListener implements Preference.OnPreferenceClickListener {
    private final SettingsFragment fragment;

    private SendLogClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    public static Preference.OnPreferenceClickListener create(SettingsFragment fragment) {
        return new SendLogClickListener(fragment);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.sendLog();

        return true;
    }
}
