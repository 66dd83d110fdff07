/*
 * While selection mode is on, a tap on a selectable fax row flips its checkbox. It then reports
 * the row's adapter position and the new checked state to the selection listener. The checkbox
 * flips even when the row has no position, but in that case nothing is reported.
 */
package com.elromex.starfax.ui.faxlist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class SelectClickListener implements View.OnClickListener {

    private final SelectableFaxViewHolder owner;

    private SelectClickListener(SelectableFaxViewHolder owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(SelectableFaxViewHolder owner) {
        return new SelectClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        if (owner.isSelectionMode()) {
            // The tick is flipped from the row's own click handler, so a tap anywhere on the row
            // counts.
            owner.checkBox.setChecked(!owner.checkBox.isChecked());
            if (owner.selectionListener != null) {
                final int adapterPosition = owner.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    owner.selectionListener.onResult(adapterPosition, owner.checkBox.isChecked());
                }
            }
        }
    }
}
