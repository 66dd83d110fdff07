/*
 * Passes every click on the views it is attached to into FaxFragment.onButtonClick, along with the
 * clicked view so the fragment can tell which one fired.
 */
package com.elromex.starfax.ui.faxlist;

import android.view.View;

final class ClickDelegate implements View.OnClickListener {

    private final FaxFragment owner;

    private ClickDelegate(FaxFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(FaxFragment owner) {
        return new ClickDelegate(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onButtonClick(view);
    }
}
