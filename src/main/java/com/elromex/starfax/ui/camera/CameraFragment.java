/*
 * Drives one hardware camera through the legacy android.hardware.Camera API to capture a picture.
 * Opening, closing, focusing and shooting all run as tasks on a background handler thread, while
 * preview changes and host callbacks are posted to the main thread. The state and camera fields
 * are written only by tasks on the camera thread, so each queued task sees the effect of the ones
 * queued before it. A capture autofocuses with up to three retries, takes the JPEG and restarts
 * the preview. It then builds a cropped preview bitmap and reports a PictureInfo followed by the
 * raw bytes to the callback.
 */
package com.elromex.starfax.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import com.elromex.starcommon.utils.Bootstrap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment for taking picture with camera
 */
public class CameraFragment extends CameraController {
    static final Logger LOG = LoggerFactory.getLogger(CameraFragment.class);

    /**
     * Values read when a picture is reported: previewSize comes from the preview view's size
     * calculation, and orientation comes from the sensor info when the camera opens.
     */
    private static class PictureSettings {
        PictureSizeChooser.Size previewSize;
        int orientation;
    }

    /**
     * Every camera task posted through cameraHandler runs on this thread, and mainHandler carries
     * work back to the UI thread.
     */
    private HandlerThread cameraThread;
    Handler cameraHandler;
    Handler mainHandler;
    /**
     * Holds STATE_CLOSED or STATE_OPENED and starts closed. Camera-thread tasks check it before
     * touching the camera, so tasks queued after a close do nothing.
     */
    int state = STATE_CLOSED;
    private File cacheDir;

    boolean flashOn;
    final PictureSettings pictureSettings = new PictureSettings();
    /**
     * Starts true; takePicture clears it to turn away a second capture while one is pending.
     */
    AtomicBoolean readyForShutter = new AtomicBoolean(true);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The thread must be started before getLooper can return its looper, so the handler is
        // created after start.
        cameraThread = new HandlerThread("CameraThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());

        // create temp directory
        cacheDir = new File(getContext().getCacheDir(), "camera");
        // mkdirs returns false when the directory already exists, so the warning fires only if the
        // path is still not a directory afterward.
        if (!cacheDir.mkdirs() && !cacheDir.isDirectory()) {
            LOG.warn("Can't create camera directory");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quitSafely, available from API 18, lets messages already due run before the looper
        // stops; older releases fall back to quit, which drops pending messages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            cameraThread.quitSafely();
        } else {
            cameraThread.quit();
        }
    }

    CameraPreview previewView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        previewView = new CameraPreview(getContext());
        // notifyPictureInfo reads the size recorded here to compute the reported dimensions.
        previewView.setOnOptimalImageSizeCalculate(size -> {
            pictureSettings.previewSize = size;
        });
        return previewView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        previewView = null;
    }

    Camera camera;

    @Override
    public boolean setFlash(boolean isFlash) {
        flashOn = isFlash;
        if (camera != null) {
            Camera.Parameters cameraParams = camera.getParameters();
            if (cameraParams.getFlashMode() != null) {
                cameraParams.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFlash() {
        return flashOn;
    }

    @Override
    public void takePicture() {
        // Only one capture may be in flight; the flag is reset in the JPEG callback, when the
        // camera turns out to be closed, or when it is closed.
        if (readyForShutter.get()) {
            readyForShutter.set(false);
        } else {
            return;
        }
        // The rest runs on the camera thread after any open or close already queued, so state
        // reflects those calls.
        cameraHandler.post(() -> {
            if (state == STATE_CLOSED) {
                // opportunity to cancel
                readyForShutter.set(true);
                return;
            }
            // Auto taking picture
            LOG.info("start auto focus");
            // On failure the callback reruns autofocus with itself, so focusRetries persists
            // across attempts. A capture makes at most four focus tries: the first in the current
            // mode, then up to three in macro mode, or auto where macro is unsupported.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                private int focusRetries = 0;

                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // If fail to get focus, we try again
                    LOG.info("onAutoFocus, success: {}, thread: {}", success, Thread.currentThread().getName());
                    if (state == STATE_CLOSED) {
                        // Opportunity to cancel
                        return;
                    }
                    camera.cancelAutoFocus();
                    if (!success && focusRetries < 3) {
                        focusRetries++;
                        setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                        camera.autoFocus(this);
                    } else {
                        // Reached after a success or after the third retry also fails, so failing
                        // to focus never blocks the shot. The crop bounds are read from the
                        // preview view before the shot is taken.
                        final RectF rect = previewView.getRect();
                        // Only shutter and JPEG callbacks are supplied; the raw and postview
                        // callbacks are null.
                        camera.takePicture(() -> onShutter(), null, null, (jpeg, pictureCamera) -> {
                            // Focus returns to continuous-picture mode because the retries may
                            // have switched it to macro. The preview is restarted because
                            // takePicture stops it.
                            setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                            mainHandler.post(() -> {
                                camera.startPreview();
                            });
                            // The flag is released before the preview bitmap is decoded, so
                            // another capture can be queued while onPictureSaved is still working.
                            readyForShutter.set(true);
                            onPictureSaved(rect, jpeg);
                        });
                    }
                }
            });
        });
    }

    @Override
    public void stopPreview() {
        // Queued like the other tasks, so it is skipped if a close ran first.
        cameraHandler.post(() -> {
            if (state == STATE_OPENED) {
                camera.stopPreview();
            }
        });
    }

    @Override
    public void startContinuousFocus() {
        // Acts only on an open camera. The preview view may be gone by the time the main thread
        // runs the inner task, hence the null check.
        cameraHandler.post(() -> {
            if (state == STATE_OPENED) {
                setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mainHandler.post(() -> {
                    if (previewView != null) {
                        // start the preview
                        previewView.setCamera(camera);
                    }
                });
            }
        });
    }

    @Override
    public void openCamera() {
        LOG.info("openCamera, thread: {}", Thread.currentThread().getId());
        // An anonymous Runnable rather than a lambda, so the retry can repost this same object.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                LOG.info("mTaskOpenCamera doInBackground, thread: {}", Thread.currentThread().getId());
                // Repeated calls while the camera is open return here, so it is opened once.
                if (state == STATE_OPENED) {
                    return;
                }
                try {
                    int cameraId = findCameraId();
                    final Camera camera = Camera.open(cameraId);
                    setDefaultFocusMode(camera);
                    setCameraOrientation(getContext(), cameraId, camera);
                    // The field is set on the camera thread together with the state, so setFlash
                    // and a close queued next see the camera; the preview gets it only while it is
                    // still the open one.
                    CameraFragment.this.camera = camera;
                    setFlash(flashOn);
                    state = STATE_OPENED;
                    mainHandler.post(() -> {
                        if (previewView != null && CameraFragment.this.camera == camera) {
                            // start the preview
                            previewView.setCamera(camera);
                        }
                    });
                } catch (RuntimeException e) {
                    LOG.error("Fail to open camera\n", e);
                    // Opening is retried every 500 ms for as long as Camera.open or its setup
                    // throws, for example while another client holds the camera, until closeCamera.
                    cameraHandler.postAtTime(this, CameraFragment.this, SystemClock.uptimeMillis() + 500);
                }
            }
        });
    }

    @Override
    public void closeCamera() {
        LOG.info("closeCamera: {}, Thread: {}", camera, Thread.currentThread().getId());
        // The preview is detached at once on the calling thread, while the release waits on the
        // camera thread behind any open already queued.
        if (previewView != null) {
            // stop the preview
            previewView.setCamera(null);
        }
        cameraHandler.post(() -> {
            // A retry of openCamera still waiting is dropped.
            cameraHandler.removeCallbacksAndMessages(this);
            if (state == STATE_CLOSED) {
                return;
            }
            if (camera != null) {
                // The preview is stopped and its preview callback cleared before release; nulling
                // the field lets openCamera's main-thread check see that the camera it opened is
                // gone.
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
            state = STATE_CLOSED;
            // A capture still waiting for focus or its JPEG is dropped with the camera.
            readyForShutter.set(true);
        });
    }

    /**
     * These values are only compared against state and carry no other meaning.
     */
    private static final int STATE_OPENED = 0;

    private static final int STATE_CLOSED = 1;

    /**
     * Called from the camera's shutter callback. The overlay animation is a view operation, so it
     * is posted to the main thread and skipped if the view has been destroyed.
     */
    final void onShutter() {
        LOG.info("onShutter thread: {}", Thread.currentThread().getName());
        mainHandler.post(() -> {
            if (previewView != null) {
                previewView.startOverlayAnimation();
            }
        });
    }

    /**
     * The reported size is the crop rectangle measured in preview-size coordinates, not the JPEG's
     * own size. For example, a 1000x800 preview with bounds left 0.1, top 0.1, right 0.1 and
     * bottom 0.2 gives originalWidth 700 and originalHeight 640. The reported orientation is the
     * sensor's mounting angle.
     */
    private void notifyPictureInfo(UUID pictureId, String path, RectF bounds, Bitmap preview) {
        Rect rect = computeCropRect(pictureSettings.previewSize.width, pictureSettings.previewSize.height, bounds);
        final PictureInfo pictureInfo = new PictureInfo(pictureId);
        pictureInfo.preview = preview;
        pictureInfo.path = path;
        pictureInfo.originalWidth = rect.right - rect.left;
        pictureInfo.originalHeight = rect.bottom - rect.top;
        pictureInfo.orientation = pictureSettings.orientation;
        LOG.info("bounds: {}", bounds);
        LOG.info("pictureInfo: {}", pictureInfo);
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onPictureTaken(pictureInfo);
            }
        });
    }

    /**
     * Runs inside the JPEG callback. It decodes a cropped preview, chooses a path under cacheDir
     * and a picture id, and posts both notifications to the main thread in that order.
     */
    private void onPictureSaved(RectF bounds, byte[] bytes) {
        LOG.info("onPictureSaved start");
        Bootstrap timer = Bootstrap.create();
        Bitmap preview = createPreview(bytes, bounds);
        LOG.info("Preview for images: {}", preview != null);
        timer.stop();
        LOG.info("preview decode time: {}", timer);
        // The file name and the picture id come from two separate random UUIDs, so neither can be
        // derived from the other.
        String path = new File(cacheDir, UUID.randomUUID() + ".jpg").getAbsolutePath();
        UUID pictureId = UUID.randomUUID();
        notifyPictureInfo(pictureId, path, bounds, preview);
        // Handed on after onPictureTaken on the main thread, so the host has recorded the picture
        // before its processing can report it saved.
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onCaptureReady(pictureId, bytes, bounds, pictureSettings.orientation, path);
            }
        });
    }

    /**
     * Scans every camera. The last back-facing one wins, and the last front-facing one is the
     * fallback; with neither, -1 is returned. For example, cameras 0 back and 1 front give 0,
     * while a single front camera at 1 gives 1.
     */
    static int findCameraId() {
        int cameraId = -1;
        int frontId = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontId = i;
            }
        }

        if (cameraId == -1) {
            cameraId = frontId;
        }
        return cameraId;
    }

    /**
     * Maps normalized bounds, the fractions trimmed from each side, onto a width x height image
     * with the axes swapped. Bounds.bottom drives left, bounds.left drives top, 1 - bounds.top
     * drives right and 1 - bounds.right drives bottom. Example: 1000x800 with bounds left 0.1,
     * top 0.1, right 0.1, bottom 0.2 gives Rect(200, 80, 900, 720).
     */
    private static Rect computeCropRect(int width, int height, RectF bounds) {
        int left = (int) (width * bounds.bottom);
        int top = (int) (height * bounds.left);
        int right = (int) (width * (1 - bounds.top));
        int bottom = (int) (height * (1 - bounds.right));

        return new Rect(left, top, right, bottom);
    }

    /**
     * Prefers the small EXIF thumbnail, cut with the same bounds. The full JPEG is decoded only
     * when there is no thumbnail or the region decoder cannot be created from it.
     */
    private static Bitmap createPreview(byte[] jpeg, RectF bounds) {
        //try to get preview from EXIF data
        byte[] thumb = getExifThumbnail(jpeg);
        if (thumb != null) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 stores two bytes per pixel instead of four, halving the preview's
                // memory.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                BitmapRegionDecoder bitmapRegionDecoder = BitmapRegionDecoder.newInstance(
                        thumb, 0, thumb.length, false);
                final Rect rect = computeCropRect(bitmapRegionDecoder.getWidth(), bitmapRegionDecoder.getHeight(), bounds);
                return bitmapRegionDecoder.decodeRegion(rect, options);
            } catch (IOException e) {
                LOG.error("Can't read exif data\n", e);
                // create from origin
                return createThumbnail(jpeg, bounds);
            }
        } else {
            //create from origin
            return createThumbnail(jpeg, bounds);
        }
    }

    /**
     * EXIF is parsed from memory. getThumbnail returns null when the JPEG has no embedded
     * thumbnail, and a parse failure also yields null, so both cases lead createPreview to its
     * fallback.
     */
    private static byte[] getExifThumbnail(byte[] data) {
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        try {
            return new android.support.media.ExifInterface(stream).getThumbnail();
        } catch (IOException e) {
            // if there is no thumbnail return null
            LOG.error("Failed to get thumbnail bitmap.\n", e);
            return null;
        }
    }

    /**
     * The full image is decoded, and extractThumbnail then scales and center-crops it to the crop
     * rectangle's width and height. It keeps a centered area of that size rather than the
     * rectangle's own position. For example, a 1000x800 image with the bounds above gives a
     * centered 700x640 bitmap.
     */
    private static Bitmap createThumbnail(byte[] bytes, RectF bounds) {
        LOG.info("Start creating thumbnail from original image.\nInput data size: {}", bytes.length);
        final Bitmap origin = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        final Rect rect = computeCropRect(origin.getWidth(), origin.getHeight(), bounds);
        return ThumbnailUtils.extractThumbnail(origin, rect.width(), rect.height());
    }

    /**
     * When the wanted mode is unsupported, it falls back to FOCUS_MODE_AUTO; if auto is
     * unsupported too, the mode is left as it is. Parameters are written back only when the
     * resulting mode differs from the current one.
     */
    private void setFocusMode(String desiredFocusMode) {
        Camera.Parameters params = camera.getParameters();
        String focusMode = params.getFocusMode();
        List<String> supportedFocusModes = params.getSupportedFocusModes();
        if (supportedFocusModes.contains(desiredFocusMode)) {
            params.setFocusMode(desiredFocusMode);
        } else {
            desiredFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            if (supportedFocusModes.contains(desiredFocusMode)) {
                params.setFocusMode(desiredFocusMode);
            }
        }
        if (!focusMode.equals(desiredFocusMode)) {
            camera.setParameters(params);
            LOG.info("Set focus mode: {}", desiredFocusMode);
        }
    }

    /**
     * Chooses the first supported mode among continuous-picture, macro and auto, in that order. If
     * none is supported, the parameters are written back unchanged.
     */
    private void setDefaultFocusMode(Camera camera) {
        Camera.Parameters params = camera.getParameters();
        List<String> supportedFocusModes = params.getSupportedFocusModes();
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            LOG.info("Set focus mode: FOCUS_MODE_CONTINUOUS_PICTURE");
        } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            LOG.info("Set focus mode: FOCUS_MODE_MACRO");
        } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            LOG.info("Set focus mode: FOCUS_MODE_AUTO");
        }
        camera.setParameters(params);
    }

    /**
     * Set the camera display orientation
     */
    private void setCameraOrientation(Context context, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRotation returns a quarter-turn index from 0 to 3, so multiplying by 90 gives
        // degrees; for example, index 1 gives 90.
        int rotation = windowManager.getDefaultDisplay().getRotation() * 90;
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: sensor 270 and display 90 give (270 + 90) % 360 = 0, and the
            // mirror step gives (360 - 0) % 360 = 0.
            result = (info.orientation + rotation) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Back camera example: sensor 90 gives 90 on display 0, and (90 - 90 + 360) % 360 = 0
            // on display 90.
            result = (info.orientation - rotation + 360) % 360;
        }
        camera.setDisplayOrientation(result);
        // The raw sensor angle is stored, not the display result computed above.
        pictureSettings.orientation = info.orientation;
    }

}
