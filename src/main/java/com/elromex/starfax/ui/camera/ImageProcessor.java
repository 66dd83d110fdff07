/*
 * Processes captured JPEG bytes one at a time on a single background thread. Each task is decoded,
 * cropped by a preview rect, and scaled down to fit within 1960x1611 when larger. It is then
 * written as a quality-100 JPEG to its path and tagged with an EXIF orientation. Tasks are keyed
 * by UUID, so cancel removes one by id, and the queue's callbacks report each saved path and, once
 * drained, the session's completion. The decoded matrix goes to the processed listener, which then
 * holds it, or else it is released here.
 */
package com.elromex.starfax.ui.camera;

import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.elromex.starcommon.utils.Bootstrap;
import com.elromex.starfax.ui.imaging.CompletionListener;
import com.elromex.starfax.ui.sendfax.KeyedTaskQueue;
import com.elromex.starfax.ui.sendfax.Provider;
import com.elromex.starfax.util.ExifUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageProcessor implements Closeable {

    private static final Logger log = LoggerFactory.getLogger(ImageProcessor.class);

    /**
     * Guards savedListener between setImageSaveListener and onComplete.
     */
    private final Object lock = new Object();

    public static ImageProcessor create() {
        return new ImageProcessor();
    }

    private KeyedTaskQueue<UUID, ImageTask> taskQueue = new KeyedTaskQueue<UUID, ImageTask>(Executors.newSingleThreadExecutor()) {
        @Override
        protected void onStart(ImageTask task) {
            log.info("performAction");
            Bootstrap timer = Bootstrap.create();
            Mat image = decodeAndCrop(task.data, task.crop);
            // Only images over either limit are scaled; smaller ones are written at their cropped
            // size.
            if (image.rows() > 1611 || image.cols() > 1960) {
                image = resize(image);
            }
            Imgcodecs.imwrite(task.path, image, new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, 100));
            if (processedListener != null) {
                // The listener receives the matrix and is responsible for it; it is released here
                // only when no listener is set.
                processedListener.onImageProcessed(task.getTaskId(), image, task.orientation);
            } else {
                image.release();
            }
            try {
                // EXIF is written after imwrite because it edits the saved file; a failure is only
                // logged and the JPEG stays without the tag.
                ExifInterface exif = new ExifInterface(task.path);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifUtils.degreesToOrientation(task.orientation)));
                exif.saveAttributes();
            } catch (IOException e) {
                log.error("Failed setup image orientation\n", e);
            }
            timer.stop();
            log.info("performAction, time: {}", timer);
        }

        @Override
        protected void onComplete(UUID id, ImageTask value) {
            log.info("onResult");
            synchronized (lock) {
                if (savedListener != null) {
                    savedListener.onImageSaved(id, value.path);
                }
            }
        }

        @Override
        protected void onFailure(UUID id, ImageTask value, Exception error) {
            log.error("onError id: {}, value: {}\n", id, value, error);
        }

        @Override
        protected void onQueueDrained() {
            // Called without a null check, so the session callback must be set before the queue
            // first drains.
            sessionCallback.onComplete();
        }
    };

    public void submit(UUID id, byte[] data, RectF cropRect, int orientation, String path) {
        taskQueue.push(new ImageTask(id, data, cropRect, orientation, path));
    }

    public void cancel(UUID id) {
        taskQueue.remove(id);
    }

    public boolean isIdle() {
        return taskQueue.isIdle();
    }

    public void flush() {
        taskQueue.awaitCompletion();
    }

    @Override
    public void close() {
        // Clears the task queue.
        taskQueue.clear();
    }


    /**
     * As a Provider of its UUID, each task supplies the key the queue uses for remove and
     * completion.
     */
    private static class ImageTask implements Provider<UUID> {
        public final UUID taskId;
        public byte[] data;
        public RectF crop;
        public String path;
        public int orientation;

        @Override
        public UUID get() {
            return getTaskId();
        }

        public ImageTask(UUID taskId, byte[] data, RectF crop, int orientation, String path) {
            this.taskId = taskId;
            this.data = data;
            this.crop = crop;
            this.path = path;
            this.orientation = orientation;
        }

        public UUID getTaskId() {
            return taskId;
        }
    }

    public interface ProcessedImageListener {
        void onImageProcessed(UUID id, Mat image, int orientation);
    }

    public interface ImageSaveListener {
        void onImageSaved(UUID id, String path);
    }

    private ProcessedImageListener processedListener;
    private ImageSaveListener savedListener;
    private CompletionListener sessionCallback;

    public void setProcessedListener(ProcessedImageListener listener) {
        this.processedListener = listener;
    }

    public void setImageSaveListener(ImageSaveListener listener) {
        synchronized (lock) {
            savedListener = listener;
        }
    }

    public void setSessionCallback(CompletionListener callback) {
        this.sessionCallback = callback;
    }

    private static Mat decodeAndCrop(byte[] original, RectF crop) {
        // The bytes are wrapped as a 1xN single-channel matrix, the form imdecode reads encoded
        // data from.
        Mat mat = new Mat(1, original.length, org.opencv.core.CvType.CV_8UC1);
        mat.put(0, 0, original);
        Mat image = Imgcodecs.imdecode(mat, Imgcodecs.IMREAD_COLOR);
        mat.release();
        Rect cropRect = computeCropRect(image.cols(), image.rows(), crop);
        // submat shares the decoded pixels, which stay held by the result after the full image
        // header is released.
        Mat result = image.submat(cropRect.top, cropRect.bottom, cropRect.left, cropRect.right);
        image.release();
        return result;
    }

    /**
     * Returns a new matrix and releases the given one, which callers replace with the result.
     */
    public static Mat resize(Mat image) {
        // Example: 3000 cols by 4000 rows gives scaleX 0.653 and scaleY 0.403; the smaller one
        // yields 1208x1611, keeping the aspect.
        final float scaleX = 1960 / (float) (image.cols()),
                scaleY = 1611 / (float) (image.rows()),
                scale = Math.min(scaleX, scaleY);

        int width = Math.round(image.cols() * scale), height = Math.round(image.rows() * scale);
        Mat result = new Mat();
        Imgproc.resize(image, result, new org.opencv.core.Size(width, height));
        image.release();
        return result;
    }

    private static Rect computeCropRect(int width, int height, RectF crop) {
        // The rect is read crosswise: bottom sets the left inset and top the right inset as
        // fractions of width, while left and right set the top and bottom insets of height. With
        // left 0, top 0.03125, right 0, bottom 0.03125 and a width of 4000, columns 125 to 3875
        // and the full height are kept.
        int left = (int) (width * crop.bottom),
                top = (int) (height * crop.left),
                right = (int) (width * (1 - crop.top)),
                bottom = (int) (height * (1 - crop.right));

        return new Rect(left, top, right, bottom);
    }


}
