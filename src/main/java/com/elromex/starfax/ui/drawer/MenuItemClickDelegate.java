/*
 * Forwards a menu row's taps to the listener stored on its MenuItemViewHolder at that moment. This
 * lets the adapter install the listener after the view already has its click handler. Taps are
 * ignored while that listener is null.
 */
package com.elromex.starfax.ui.drawer;

import android.view.View;

final class MenuItemClickDelegate implements View.OnClickListener {

    private final MenuItemViewHolder owner;

    private MenuItemClickDelegate(MenuItemViewHolder owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(MenuItemViewHolder owner) {
        return new MenuItemClickDelegate(owner);
    }

    @Override
    public void onClick(View view) {
        if (owner.clickListener != null) {
            owner.clickListener.onClick(view);
        }
    }
}
