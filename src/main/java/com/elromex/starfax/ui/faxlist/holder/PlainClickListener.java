/*
 * While selection mode is on, a tap flips the plain fax row's selected flag. It then reports the
 * new state with the row's adapter position. Outside selection mode, taps do nothing.
 */
package com.elromex.starfax.ui.faxlist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class PlainClickListener implements View.OnClickListener {

    private final PlainFaxViewHolder owner;

    private PlainClickListener(PlainFaxViewHolder owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(PlainFaxViewHolder owner) {
        return new PlainClickListener(owner);
    }

    @Override
    public void onClick(View view) {
         if (owner.isSelectionMode()) {
             view.setSelected(!view.isSelected());
             // The report is skipped when the row has no adapter position, for example during
             // removal, but the view has already been flipped.
             if (owner.selectionListener != null && owner.getAdapterPosition() != RecyclerView.NO_POSITION) {
                 owner.selectionListener.onResult(owner.getAdapterPosition(), view.isSelected());
             }
         }
    }
}
