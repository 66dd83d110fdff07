/*
 * Receives the picture size chosen from the camera's supported sizes.
 */
package com.elromex.starfax.ui.camera;

public interface OptimalSizeListener2 {

    void onOptimalSizeChosen(PictureSizeChooser.Size size);

}
