/*
 * Mutable record of one captured picture. It holds a small preview bitmap, the file path, the
 * full-size dimensions and the rotation, plus whether the file is written yet.
 */
package com.elromex.starfax.ui.camera;

import android.graphics.Bitmap;

import java.util.UUID;

public class PictureInfo {
    public final UUID key;
    public Bitmap preview;
    public String path;
    public int originalWidth;
    public int originalHeight;
    /**
     * Used directly as a rotation in degrees by both the thumbnail and the full-size view.
     */
    public int orientation;
    /**
     * When true, the preview fragment loads the file at path straight away instead of waiting for
     * the save.
     */
    public boolean isPictureSaved;

    public PictureInfo(UUID key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "PictureInfo{key=" + key + ", preview=" + preview + ", path='" + path + "', originalWidth="
                + originalWidth + ", originalHeight=" + originalHeight + ", orientation=" + orientation
                + ", isPictureSaved=" + isPictureSaved + "}";
    }
}
