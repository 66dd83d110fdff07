/*
 * Turns a tap on the preview toolbar's navigation icon into the host activity's Back action. In
 * CameraActivity, Back pops the preview and shows the camera again.
 */
package com.elromex.starfax.ui.camera;

import android.view.View;

final class NavigationClickListener implements View.OnClickListener {
    private final PicturePreviewFragment fragment;

    private NavigationClickListener(PicturePreviewFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(PicturePreviewFragment fragment) {
        return new NavigationClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        this.fragment.getActivity().onBackPressed();
    }
}
