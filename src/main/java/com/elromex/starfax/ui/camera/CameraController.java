package com.elromex.starfax.ui.camera;

import android.support.v4.app.Fragment;

/**
 * Fragment that owns a camera: the host drives it through these controls and gets the pictures
 * through the {@link CameraCallback} it sets.
 */
public abstract class CameraController extends Fragment {

    /**
     * Read on the camera thread when a picture arrives, so it is volatile; null until the host sets
     * it.
     */
    protected volatile CameraCallback callback;

    /**
     * May be set at any time, also to null. Because the field is volatile, the camera thread's
     * next read sees the write.
     */
    public void setCameraCallback(CameraCallback callback) {
        this.callback = callback;
    }

    /**
     * Turns the flash on or off; returns false when the camera has no flash to set.
     */
    public abstract boolean setFlash(boolean isFlash);

    /**
     * The flash state last asked for.
     */
    public abstract boolean isFlash();

    /**
     * Focuses and takes a picture; the callback gets it.
     */
    public abstract void takePicture();

    /**
     * startContinuousFocus shows the preview again after this.
     */
    public abstract void stopPreview();

    /**
     * Goes back to continuous focus and shows the preview again.
     */
    public abstract void startContinuousFocus();

    public abstract void openCamera();

    public abstract void closeCamera();
}
