/*
 * Reports a taken picture, then passes its captured bytes, preview crop, orientation and save
 * path.
 */
package com.elromex.starfax.ui.camera;

import android.graphics.RectF;

import java.util.UUID;

public interface CameraCallback {

    void onPictureTaken(PictureInfo pictureInfo);

    void onCaptureReady(UUID id, byte[] bitmap, RectF previewRect, int orientation, String path);

}
