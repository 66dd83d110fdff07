/*
 * Lays out a single surface child (FocusCircleView) that shows the camera preview, sized to the
 * preview aspect ratio and centered vertically. As that surface's callback, it binds the camera to
 * the surface. On each surface change it stops the preview, picks picture, preview and thumbnail
 * sizes from the camera's supported lists, and restarts it. setCamera may arrive before or after
 * the surface is ready, and surfaceReady decides whether setCamera configures and starts the
 * preview itself. getRect gives the fraction of the child's height that lies outside the view at
 * top and at bottom.
 */
package com.elromex.starfax.ui.camera;

import android.content.Context;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.elromex.starfax.R;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

    private static final Logger log = LoggerFactory.getLogger(CameraPreview.class);

    private Camera camera;
    private Camera.Size previewSize;
    private FocusCircleView overlay;
    /**
     * Called from updateCameraSize without a null check, so it must be set before the first
     * surface change or setCamera with a ready surface.
     */
    public OptimalSizeListener2 optimalSizeListener;
    private RectF previewRect = new RectF();
    /**
     * True from surfaceChanged until surfaceDestroyed.
     */
    private boolean surfaceReady = false;

    public CameraPreview(Context context) {
        super(context);
        setupOverlay(context);
    }

    private void setupOverlay(Context context) {
        overlay = new FocusCircleView(context);
        overlay.setCircleStrokeWidth(context.getResources().getDimension(R.dimen.camera_circle_stroke_width));
        overlay.setCircleRadius(context.getResources().getDimension(R.dimen.camera_circle_radius));
        addView(overlay);
        overlay.getHolder().addCallback(this);
    }

    public void startOverlayAnimation() {
        overlay.startPulse();
    }

    public void setCamera(Camera camera) {
        log.info("setCamera: {}, Thread: {}", camera, Thread.currentThread().getId());
        this.camera = camera;

        if (this.camera != null) {
            previewSize = this.camera.getParameters().getPreviewSize();
            // Binds the new camera to the existing holder directly, since the real surfaceCreated
            // may already have fired before a camera was set.
            surfaceCreated(overlay.getHolder());
            requestLayout();
            // Before the surface is ready, surfaceChanged does the sizing and starting instead.
            if (surfaceReady) {
                updateCameraSize(getWidth(), getHeight());
                this.camera.startPreview();
            }
        }
    }

    public RectF getRect() {
        // Returns a copy, so callers cannot change the rect that onLayout keeps.
        return new RectF(previewRect);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float height = b - t,
                width = r - l,
                ratio = 0;
        View view = getChildAt(0);
        if (previewSize != null) {
            ratio = (float) previewSize.width / previewSize.height;
        } else {
            // Without a preview size the child gets exactly the view's height: aspect equals
            // height and remainder is 0.
            ratio = height / width;
        }

        // Center the surface vertically, sized to the preview aspect ratio
        float aspect = width * ratio,
                remainder = (height - aspect) / 2,
                ratioRem = remainder / aspect;

        // Only top and bottom carry the fraction of the overhang; left and right stay 0. A
        // letterboxed preview (view taller than the preview) has nothing to trim.
        previewRect.set(0, Math.max(0, -ratioRem), 0, Math.max(0, -ratioRem));

        // Example: view 1080x1800 with a 1920x1080 preview gives ratio 1.778 and aspect 1920,
        // remainder -60 and ratioRem -0.03125, so the child spans -60 to 1860 and the rect's top
        // and bottom are 0.03125.
        view.layout(0, (int) remainder, (int) width, (int) (height - remainder));
    }

    public void surfaceCreated(SurfaceHolder holder) {
        log.info("surfaceCreated, thread: {}", Thread.currentThread().getId());
        // Tell the camera where to draw the preview.
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException exception) {
            log.error("IOException caused by setPreviewDisplay()\n", exception);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        log.info("surfaceDestroyed, thread: {}", Thread.currentThread().getId());
        surfaceReady = false;
        // Surface will be destroyed when we return, so stop the preview.
        if (camera != null) {
            camera.stopPreview();
        }
    }


    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        log.debug("SurfaceChanged, width: {}, height: {}", w, h);
        surfaceReady = true;
        if (camera != null) {
            // The preview size can only change while the preview is stopped.
            camera.stopPreview();
            // Sizes from the view's own width and height, not the surface's w and h.
            updateCameraSize(getWidth(), getHeight());
            camera.startPreview();
        }
    }

    private void updateCameraSize(int w, int h) {
        Camera.Parameters parameters = camera.getParameters();

        // The target is view height over width, for example 1920/1080 = 1.778 for a 1080x1920
        // view; the chosen size is reported to the listener before the preview size is picked.
        PictureSizeChooser.Size pictureSize = PictureSizeChooser.chooseSizeFromCamera(parameters.getSupportedPictureSizes(), h / (double) w);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        log.info("pictureSize: {}, ratio: {}", pictureSize, pictureSize.width / (float) pictureSize.height);
        optimalSizeListener.onOptimalSizeChosen(new PictureSizeChooser.Size(pictureSize.width, pictureSize.height));

        // Preview and thumbnail follow the picture's aspect, so the preview frames the same scene
        // as the saved picture.
        PictureSizeChooser.Size previewSize = PictureSizeChooser.chooseSizeForAspect(parameters.getSupportedPreviewSizes(), pictureSize.width / (float) pictureSize.height);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        log.info("previewSize: {}, ratio: {}", previewSize, previewSize.width / (float) previewSize.height);

        // Read back from the parameters, so later layouts use the size that was actually applied.
        this.previewSize = parameters.getPreviewSize();
        parameters.setJpegQuality(100);

        PictureSizeChooser.Size thumbnailSize = PictureSizeChooser.chooseSizeForAspect(parameters.getSupportedJpegThumbnailSizes(), pictureSize.width / (float) pictureSize.height);
        log.info("thumbnailSize: {} ratio: {}", thumbnailSize, thumbnailSize.width / (float) thumbnailSize.height);
        parameters.setJpegThumbnailSize(thumbnailSize.width, thumbnailSize.height);
        parameters.setJpegThumbnailQuality(100);

        camera.setParameters(parameters);
    }

    public void setOnOptimalImageSizeCalculate(OptimalSizeListener2 listener) {
        this.optimalSizeListener = listener;
    }
}
