/*
 * Fax row with no checkbox or preview. It shows the checked state through the item view's selected
 * flag, which PlainClickListener also flips, and it ignores the card state and the date label.
 */
package com.elromex.starfax.ui.faxlist.holder;

import android.view.View;

public class PlainFaxViewHolder extends FaxViewHolder {

    public PlainFaxViewHolder(View view) {
        super(view);
        view.setOnClickListener(PlainClickListener.create(this));
    }

    @Override
    public void setChecked(boolean checked) {
        itemView.setSelected(checked);
    }

    @Override
    public void setState(CardState state) {
        // NO OP
    }

    @Override
    public void setDateLabel(String label) {
        // NO OP
    }

}
