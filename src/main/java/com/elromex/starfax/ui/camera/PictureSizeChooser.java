/*
 * Picks camera picture and preview sizes from the supported lists. chooseSize returns the
 * smallest-area size that meets fixed minimums and a wider-than-target width-to-height ratio. If
 * none qualifies, it falls back to a copy of the first choice. chooseSizeForAspect returns the
 * largest size whose ratio lies within 0.01 of the target, or 0x0 if none does.
 */
package com.elromex.starfax.ui.camera;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public class PictureSizeChooser {
    /**
     * Mutable width and height pair with value equality, so equal sizes compare and hash alike.
     */
    public static class Size {
        int width;
        int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Size size = (Size) o;
            return width == size.width &&
                    height == size.height;
        }

        @Override
        public int hashCode() {
            int result = width;
            result = 31 * result + height;
            return result;
        }

        @Override
        public String toString() {
            return "Size{" +
                    "width=" + width +
                    ", height=" + height +
                    '}';
        }
    }
    // Choose best picture size
    public static Size chooseSize(List<Size> choices, double aspectRatio) {
        // Reading the first element throws on an empty list. Copying it keeps later updates from
        // changing the caller's list entry.
        Size size = new Size(choices.get(0).width, choices.get(0).height);
        long bestArea = Long.MAX_VALUE;

        for (Size option : choices) {
            // Example: 2592x1944 with aspectRatio 1.25 gives estimated 3240 and ratio 1.333. It
            // passes every test below, and its area of 5038848 becomes the bound that later
            // options must beat.
            int estimated = (int) Math.round(option.width * aspectRatio);
            double ratio = 1.0 * option.width / option.height;

            if (isLargeEnough(option) && estimated > 1611 && estimated > option.height &&
                    (option.width * option.height) < bestArea &&
                    ratio > aspectRatio) {

                // Both factors are ints, so the product is formed in int before widening to the
                // long bound.
                bestArea = option.width * option.height;
                size.width = option.width;
                size.height = option.height;
            }
        }

        return size;
    }

    public static Size chooseSizeFromCamera(List<Camera.Size> choices, double aspectRatio) {
        List<Size> list = new ArrayList<>();
        for (Camera.Size s : choices) {
            list.add(new Size(s.width, s.height));
        }
        return chooseSize(list, aspectRatio);
    }

    private static boolean isLargeEnough(Size choice) {
        // Both sides must strictly exceed the limits, so 1920x1080 is rejected.
        return choice.width > 1960 && choice.height > 1611;
    }

    public static Size chooseSizeForAspect(final List<Camera.Size> choices, float aspect) {
        Size previewSize = new Size(0, 0);
        int maxDim = 0;
        for (int i = 0; i < choices.size(); i++) {
            float ratio = (float) choices.get(i).width / choices.get(i).height;
            // Example: aspect 4/3 accepts 1280x960 (ratio 1.3333) but not 1280x720 (1.7778). Among
            // matches, the larger area wins, and ties keep the earlier one.
            if (maxDim < (choices.get(i).height * choices.get(i).width) && Math.abs(ratio - aspect) <= 0.01f) {
                maxDim = choices.get(i).height * choices.get(i).width;
                previewSize.width = choices.get(i).width;
                previewSize.height = choices.get(i).height;
            }

        }
        return previewSize;
    }
}
