/*
 * Stands in for org.opencv.android.Utils of OpenCV's Android SDK (org.opencv:opencv), whose bitmap
 * conversions are native code built for Android and can't run on this host; the rest of OpenCV
 * comes from org.openpnp:opencv. Only bitmapToMat and matToBitmap are declared. They copy the
 * pixels through Bitmap.getPixels and setPixels and Mat.put and get, with the formats of the
 * original: a bitmap becomes an RGBA CV_8UC4 Mat, and a CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4
 * (RGBA) Mat of the bitmap's size goes into an ARGB_8888 or RGB_565 bitmap.
 */
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /**
     * Fills mat (reallocated as needed) with the bitmap's pixels as RGBA. Without unPremultiplyAlpha
     * the colours of a translucent ARGB_8888 bitmap stay premultiplied by alpha, as they are stored.
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        if (bmp == null)
            throw new IllegalArgumentException("bmp == null");
        if (mat == null)
            throw new IllegalArgumentException("mat == null");
        checkConfig(bmp);

        final int width = bmp.getWidth();
        final int height = bmp.getHeight();
        final int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        final boolean premultiplied = !unPremultiplyAlpha && bmp.getConfig() == Bitmap.Config.ARGB_8888
                && bmp.isPremultiplied();
        final byte[] data = new byte[pixels.length * 4];
        for (int i = 0, j = 0; i < pixels.length; i++, j += 4) {
            final int color = pixels[i];
            final int a = Color.alpha(color);
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            // Re-premultiplying the straight colours from getPixels can differ by rounding from
            // the stored bytes that OpenCV copies directly: red 200 at alpha 128 gives 100.
            if (premultiplied && a != 255) {
                r = (r * a + 127) / 255;
                g = (g * a + 127) / 255;
                b = (b * a + 127) / 255;
            }
            data[j] = (byte) r;
            data[j + 1] = (byte) g;
            data[j + 2] = (byte) b;
            data[j + 3] = (byte) a;
        }

        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        bitmapToMat(bmp, mat, false);
    }

    /**
     * Writes mat into the bitmap, which must be mutable and of the same size. A CV_8UC4 Mat is taken
     * as RGBA whose colours are already premultiplied unless premultiplyAlpha is set.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        if (mat == null)
            throw new IllegalArgumentException("mat == null");
        if (bmp == null)
            throw new IllegalArgumentException("bmp == null");
        checkConfig(bmp);

        final int width = bmp.getWidth();
        final int height = bmp.getHeight();
        if (mat.dims() != 2 || mat.rows() != height || mat.cols() != width) {
            throw new CvException("Mat of " + mat.cols() + "x" + mat.rows() + " doesn't match bitmap of "
                    + width + "x" + height);
        }
        final int type = mat.type();
        final int channels;
        if (type == CvType.CV_8UC1) {
            channels = 1;
        } else if (type == CvType.CV_8UC3) {
            channels = 3;
        } else if (type == CvType.CV_8UC4) {
            channels = 4;
        } else {
            throw new CvException("Mat type " + CvType.typeToString(type) + " not supported, only CV_8UC1, CV_8UC3 and CV_8UC4");
        }

        final byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);

        final int[] pixels = new int[width * height];
        for (int i = 0, j = 0; i < pixels.length; i++, j += channels) {
            final int r = data[j] & 0xFF;
            if (channels == 1) {
                pixels[i] = Color.rgb(r, r, r);
            } else if (channels == 3) {
                pixels[i] = Color.rgb(r, data[j + 1] & 0xFF, data[j + 2] & 0xFF);
            } else {
                int g = data[j + 1] & 0xFF;
                int b = data[j + 2] & 0xFF;
                final int a = data[j + 3] & 0xFF;
                int red = r;
                // setPixels takes straight colours and premultiplies them itself, so premultiplied
                // input is turned back first.
                if (!premultiplyAlpha && a != 0 && a != 255) {
                    // Red 100 at alpha 128 becomes 199 here, while OpenCV copies the bytes as they
                    // are.
                    red = Math.min(255, (red * 255 + a / 2) / a);
                    g = Math.min(255, (g * 255 + a / 2) / a);
                    b = Math.min(255, (b * 255 + a / 2) / a);
                }
                pixels[i] = Color.argb(a, red, g, b);
            }
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        matToBitmap(mat, bmp, false);
    }

    private static void checkConfig(Bitmap bmp) {
        final Bitmap.Config config = bmp.getConfig();
        if (config != Bitmap.Config.ARGB_8888 && config != Bitmap.Config.RGB_565) {
            throw new CvException("Bitmap config " + config + " not supported, only ARGB_8888 and RGB_565");
        }
    }
}
