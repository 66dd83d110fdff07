/*
 * Holds one thumbnail; the item layout's root view must itself be an ImageView, as the constructor
 * casts it.
 */
package com.elromex.starfax.ui.camera;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public class PictureViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public PictureViewHolder(View v) {
        super(v);
        imageView = (ImageView) v;
    }
}
