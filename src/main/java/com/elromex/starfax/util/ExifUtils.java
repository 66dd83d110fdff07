/*
 * Converts between JPEG EXIF orientation tags and the four right-angle rotations. readRotation
 * reads a file's tag and maps it through orientationToRotation, while degreesToOrientation goes
 * the other way, turning a degree count into a tag value.
 */
package com.elromex.starfax.util;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtils {

    public enum Rotation {
        DEGREE_0  (0),
        DEGREE_90 (90),
        DEGREE_180(180),
        DEGREE_270(270);

        public final int degrees;

        Rotation(int degrees) {
            this.degrees = degrees;
        }
    }

    /**
     * Only files whose lower-cased extension is jpg or jpeg are opened; an IOException there falls
     * out of the switch, and every other extension, including none, returns DEGREE_0 without
     * touching the file.
     */
    public static Rotation readRotation(String absPath) {
        final String extension = org.apache.commons.io.FilenameUtils.getExtension(absPath).toLowerCase();

        switch (extension) {
            case "jpeg":
            case "jpg":
                try {
                    final ExifInterface exif = new ExifInterface(absPath);
                    final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    return orientationToRotation(orientation);
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return Rotation.DEGREE_0;
    }

    public static Rotation orientationToRotation(int orientation) {
        // Mirrored and transposed EXIF values, as well as undefined ones, all fall to the default
        // and count as no rotation.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                return Rotation.DEGREE_180;

            case ExifInterface.ORIENTATION_ROTATE_270:
                return Rotation.DEGREE_270;

            case ExifInterface.ORIENTATION_ROTATE_90:
                return Rotation.DEGREE_90;

            default:
                return Rotation.DEGREE_0;
        }
    }

    public static int degreesToOrientation(int degrees) {
        switch (degrees) {
            case 0:
                return ExifInterface.ORIENTATION_NORMAL;
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;

            // Only the four exact values above are accepted, so 360 or -90 throw rather than being
            // normalized.
            default:
                throw new IllegalStateException("Wrong degree = " + degrees + ", must be 0, 90, 180 or 270");
        }
    }
}
