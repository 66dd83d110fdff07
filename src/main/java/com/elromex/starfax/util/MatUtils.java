/*
 * Wraps OpenCV calls for binarizing an image and writing it to disk.
 */
package com.elromex.starfax.util;

import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class MatUtils {
    /**
     * A fixed offset of 5 means a pixel turns white only if it exceeds its Gaussian-weighted 11x11
     * neighborhood mean minus 5, and black otherwise.
     */
    public static void threshold(Mat src, Mat dst) {
        adaptiveThreshold(src, dst, 5);
    }

    public static void adaptiveThreshold(Mat src, Mat dst, double C) {
        Imgproc.adaptiveThreshold(
                src,
                dst,
                255,
                Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C,
                Imgproc.THRESH_BINARY,
                11, // neighborhood size (3, 5, 7...)
                C   // const (usually 0..5)
        );
    }

    public static boolean saveImage(Mat image, String path) {
        final Mat bgrImage;

        // Single-channel images are expanded to three-channel BGR before writing; the JPEG quality
        // of 90 applies only when the path's extension selects the JPEG encoder.
        if (image.channels() == 1) {
            bgrImage = new Mat();
            Imgproc.cvtColor(image, bgrImage, Imgproc.COLOR_GRAY2BGR);
        } else {
            bgrImage = null;
        }

        return Imgcodecs.imwrite(
                path,
                bgrImage != null ? bgrImage : image,
                new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, 90)
        );
    }
}
