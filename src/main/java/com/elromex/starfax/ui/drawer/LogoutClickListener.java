/*
 * Relays taps on the drawer's logout row to the listener the DrawerViewHolder holds at that
 * moment.
 */
package com.elromex.starfax.ui.drawer;

import android.view.View;

final class LogoutClickListener implements View.OnClickListener {

    private final DrawerViewHolder owner;

    private LogoutClickListener(DrawerViewHolder owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(DrawerViewHolder owner) {
        return new LogoutClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        // The field is read on every tap, so later setter calls take effect, and a null value
        // drops the tap.
        if (owner.logoutClickListener != null) {
            owner.logoutClickListener.onClick(view);
        }
    }
}
