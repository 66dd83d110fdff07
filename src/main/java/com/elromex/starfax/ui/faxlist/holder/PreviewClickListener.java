/*
 * Reports a tap on a fax row's preview image to the holder's action listener as the row's adapter
 * position. The tap is dropped when no listener is set or the row has no position.
 */
package com.elromex.starfax.ui.faxlist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class PreviewClickListener implements View.OnClickListener {

    private final SelectableFaxViewHolder owner;

    private PreviewClickListener(SelectableFaxViewHolder owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(SelectableFaxViewHolder owner) {
        return new PreviewClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        if (owner.actionListener == null) {
            return;
        }
        // The position is read once, so the check and the call use the same value.
        final int pos = owner.getAdapterPosition();
        if (pos != RecyclerView.NO_POSITION) {
            owner.actionListener.onIndexChanged(pos);
        }
    }
}
