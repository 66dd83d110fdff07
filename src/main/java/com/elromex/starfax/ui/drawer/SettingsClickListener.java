/*
 * Relays taps on the drawer's settings row to the listener the DrawerViewHolder holds at that
 * moment.
 */
package com.elromex.starfax.ui.drawer;

import android.view.View;

final class SettingsClickListener implements View.OnClickListener {

    private final DrawerViewHolder owner;

    private SettingsClickListener(DrawerViewHolder owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(DrawerViewHolder owner) {
        return new SettingsClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        // The field is read on every tap, so later setter calls apply at once, and a null value
        // drops the tap.
        if (owner.settingsClickListener != null) {
            owner.settingsClickListener.onClick(view);
        }
    }
}
