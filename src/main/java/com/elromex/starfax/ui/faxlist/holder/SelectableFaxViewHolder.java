/*
 * Card-style fax row with a checkbox and a preview image. In selection mode the checkbox is shown
 * and the preview stops taking clicks, so row taps toggle the tick through SelectClickListener.
 * Outside that mode the checkbox is hidden and preview taps reach the action listener through
 * PreviewClickListener. The card state picks one of three backgrounds, and the date label
 * overwrites the date text.
 */
package com.elromex.starfax.ui.faxlist.holder;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageView;

import com.elromex.starfax.R;
import com.elromex.starfax.ui.imaging.IndexListener;

public class SelectableFaxViewHolder extends FaxViewHolder {

    /**
     * Package visible so SelectClickListener can read and flip it.
     */
    final AppCompatCheckBox checkBox;
    private final ImageView previewView;
    /**
     * Read by PreviewClickListener on every preview tap; null means those taps are ignored.
     */
    IndexListener actionListener;

    public SelectableFaxViewHolder(View view) {
        super(view);
        checkBox = (AppCompatCheckBox) view.findViewById(R.id.tick);
        previewView = (ImageView) view.findViewById(R.id.faxPreview);
        previewView.setOnClickListener(PreviewClickListener.create(this));
        view.setOnClickListener(SelectClickListener.create(this));
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public ImageView getPreviewView() {
        return previewView;
    }

    public void setActionListener(IndexListener listener) {
        actionListener = listener;
    }

    @Override
    public void setSelectionMode(boolean selectionMode) {
        super.setSelectionMode(selectionMode);
        // INVISIBLE rather than GONE keeps the checkbox's space, so the rest of the row does not
        // shift when the mode changes.
        checkBox.setVisibility(selectionMode ? View.VISIBLE : View.INVISIBLE);
        // The constructor's setOnClickListener made the preview clickable; turning that off here
        // stops it from taking taps in selection mode, so the row's tap handler can receive them.
        previewView.setClickable(!selectionMode);
    }

    @Override
    public void setState(CardState state) {
        switch (state) {
            case NORMAL:
                itemView.setBackgroundResource(R.drawable.fax_card_item_bg_normal);
                break;
            case UNSENT:
                itemView.setBackgroundResource(R.drawable.fax_card_item_bg_unsent);
                break;
            case ERROR:
                itemView.setBackgroundResource(R.drawable.fax_card_item_bg_error);
                break;
        }
    }

    @Override
    public void setDateLabel(String label) {
        // This writes to the same view as setFaxDate, so whichever is called last shows.
        faxDateView.setText(label);
    }
}
