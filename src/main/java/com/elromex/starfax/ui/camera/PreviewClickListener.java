/*
 * Sends a thumbnail tap to the adapter, which resolves the tapped view to its position and
 * picture.
 */
package com.elromex.starfax.ui.camera;

import android.view.View;

final class PreviewClickListener implements View.OnClickListener {
    private final PicturePreviewAdapter adapter;

    private PreviewClickListener(PicturePreviewAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(PicturePreviewAdapter adapter) {
        return new PreviewClickListener(adapter);
    }

    @Override
    public void onClick(View v) {
        adapter.onPictureClicked(v);
    }
}
