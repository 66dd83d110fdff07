/*
 * Hands a tapped menu row view back to its MenuAdapter, which resolves the row's position and
 * selects it.
 */
package com.elromex.starfax.ui.drawer;

import android.view.View;

final class MenuItemClickListener implements View.OnClickListener {

    private final MenuAdapter owner;

    private MenuItemClickListener(MenuAdapter owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(MenuAdapter owner) {
        return new MenuItemClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onItemClick(view);
    }
}
