/*
 * Callback for a tapped thumbnail, giving its adapter position and picture.
 */
package com.elromex.starfax.ui.camera;

public interface OnPictureSelectedListener {
    void onPictureSelected(int position, PictureInfo pictureInfo);
}
