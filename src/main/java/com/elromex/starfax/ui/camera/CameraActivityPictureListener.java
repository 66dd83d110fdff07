/*
 * Forwards a tapped thumbnail from the adapter to CameraActivity, which opens the full-size
 * preview for that picture.
 */
package com.elromex.starfax.ui.camera;

final class CameraActivityPictureListener implements OnPictureSelectedListener {
    private final CameraActivity activity;

    private CameraActivityPictureListener(CameraActivity activity) {
        this.activity = activity;
    }

    public static OnPictureSelectedListener create(CameraActivity activity) {
        return new CameraActivityPictureListener(activity);
    }

    @Override
    public void onPictureSelected(int position, PictureInfo pictureInfo) {
        activity.showPreview(position, pictureInfo);
    }
}
