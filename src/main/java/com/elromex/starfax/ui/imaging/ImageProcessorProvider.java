/*
 * Keeps a process-wide registry of image processors keyed by session id, and builds the two
 * processor kinds. Callers create a processor for a session, fetch it by the same id, and destroy
 * it, which closes it. Each processor owns an observable image store; store changes feed a keyed
 * task queue. Its tasks write JPEGs into the cache directory and put the results back into the
 * store. The camera processor also gets frames, saves and session completion from the camera
 * through listener objects, and reports completion only when both the camera and its queue are
 * idle.
 */
package com.elromex.starfax.ui.imaging;

import android.content.Context;
import android.media.ExifInterface;

import com.elromex.starfax.util.ExifUtils;
import com.elromex.starfax.util.MatUtils;
import com.elromex.starfax.observable.KeyedObservableList;
import com.elromex.starfax.observable.ListObserver;
import com.elromex.starfax.observable.ObservableList;
import com.elromex.starfax.ui.image.ImagePath;
import com.elromex.starfax.ui.image.ProcessingConfig;
import com.elromex.starfax.ui.sendfax.KeyedTaskQueue;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides an access to {@link ImageProcessor} running on global scope
 */
public class ImageProcessorProvider {

	/**
	 * Shared with the listener classes in this package, which log through it.
	 */
	static final Logger logger = LoggerFactory.getLogger(ImageProcessorProvider.class);

	/**
	 * Maps session id to processor; every access is synchronized on this map, so the static
	 * methods can be called from any thread.
	 */
	static final Map<String, ImageProcessor> processors = new HashMap<>();

	/**
	 * Creates global-scoped {@link ImageProcessor}
	 *
	 * @param context {@link Context}
	 * @param sessionId unique session id
	 * @param processorClass {@link ImageProcessor} class
	 * @param <T> {@link ImageProcessor} type
	 *
	 * @return newly created {@link ImageProcessor}
	 */
	@SuppressWarnings("unchecked")
	public static <T extends ImageProcessor> T createImageProcessor(Context context, String sessionId,
			Class<T> processorClass) {
		// A null id throws IllegalStateException, not NullPointerException.
		checkNotNull(sessionId, "sessionId can't be null");
		synchronized (processors) {
			ImageProcessor imageProcessor;
			// Only exact class matches are accepted, so a subclass of either processor reaches the
			// exception; creating under an id already in use replaces the stored entry.
			if (processorClass == DownscaleImageProcessor.class) {
				imageProcessor = new DownscaleImageProcessor(context);
				processors.put(sessionId, imageProcessor);
			} else if (processorClass == CameraImageProcessor.class) {
				imageProcessor = new CameraImageProcessor(context);
				processors.put(sessionId, imageProcessor);
			} else {
				throw new IllegalStateException("Unsupported imageProcessor class: " + processorClass);
			}
			// The unchecked cast holds because the branch taken built exactly processorClass.
			return (T) imageProcessor;
		}
	}

	/**
	 * Returns previously created {@link ImageProcessor}
	 *
	 * @param sessionId {@link ImageProcessor} id
	 *
	 * @return {@link ImageProcessor}
	 *
	 * @throws IllegalStateException if {@link ImageProcessor} wasn't created before
	 */
	public static ImageProcessor getImageProcessor(String sessionId) {
		checkNotNull(sessionId, "sessionId can't be null");
		synchronized (processors) {
			ImageProcessor imageProcessor = processors.get(sessionId);
			// Fails when the session was never created or was already destroyed.
			if (imageProcessor == null) {
				throw new IllegalStateException("Can't find imageProcessor for sessionId: " + sessionId +
						". You must call ImageProcessorProvider.createImageProcessor() before");
			}
			return imageProcessor;
		}
	}

	/**
	 * Destroys {@link ImageProcessor} instance with given id
	 *
	 * @param sessionId {@link ImageProcessor} id
	 *
	 * @return {@code true} if {@link ImageProcessor} was found and destroyed, {@code false} otherwise
	 */
	public static boolean destroyImageProcessor(String sessionId) {
		checkNotNull(sessionId, "sessionId can't be null");
		synchronized (processors) {
			// The entry is removed before close, so later lookups for this id throw and a second
			// destroy returns false.
			ImageProcessor imageProcessor = processors.remove(sessionId);
			if (imageProcessor != null) {
				imageProcessor.close();
				return true;
			}
			return false;
		}
	}

	/**
	 * The shared argument check for the three entry points.
	 */
	private static void checkNotNull(Object object, String message) {
		if (object == null) {
			throw new IllegalStateException(message);
		}
	}

	/**
	 * Base class of image processing
	 */
	public static abstract class ImageProcessor implements Closeable {

		/**
		 * Stays null until setCompletionListener is called; subclasses invoke it when they judge
		 * the work finished.
		 */
		protected CompletionListener completionListener;

		/** Holds the images being processed, keyed by their id */
		public final KeyedObservableList<UUID, ImagePath> imageStore = new KeyedObservableList<>();

		/**
		 * Sets {@link CompletionListener}
		 *
		 * @param listener new {@link CompletionListener}
		 */
		public void setCompletionListener(CompletionListener listener) {
			completionListener = listener;
		}

		/** Starts processing */
		public abstract void start();

		/** Processes image with given id */
		public abstract void process(UUID id);

		/** {@code true} if processing is done, {@code false} otherwise */
		public abstract boolean isDone();

		/** Destroys processor and all resources */
		@Override
		public abstract void close();
	}

	/**
	 * {@link ImageProcessor} which will be used for processing images from camera
	 */
	public static class CameraImageProcessor extends ImageProcessor {

		/**
		 * Volatile so that a change is seen by ProcessedFrameListener, which reads it on whatever
		 * thread delivers frames; when it is false, frames are released instead of queued.
		 */
		public volatile boolean blackAndWhiteEnabled = false;
		public final com.elromex.starfax.ui.camera.ImageProcessor camera;
		/**
		 * Holds black-and-white conversion tasks keyed by page id; each PendingImage carries the
		 * camera frame to convert.
		 */
		public final KeyedTaskQueue<UUID, CameraImageProcessor.PendingImage> processingQueue;

		/**
		 * Constructs new {@link CameraImageProcessor} with given {@link Context}
		 * @param context {@link Context}
		 */
		public CameraImageProcessor(final Context context) {
			camera = com.elromex.starfax.ui.camera.ImageProcessor.create();
			// The observer uses processingQueue, which is assigned further down; its callbacks can
			// only run after construction because no other code holds the store yet.
			imageStore.registerObserver(new ListObserver<ImagePath>() {
				@Override
				public void onItemSet(ObservableList<ImagePath> list,
						int index, ImagePath item) {
				}

				@Override
				public void onItemRemoved(ObservableList<ImagePath> list,
						int index, ImagePath item) {
					// A removed page has its camera work cancelled and its queued conversion
					// dropped.
					camera.cancel(item.getKey());
					processingQueue.remove(item.getKey());
				}

				@Override
				public void onItemInserted(ObservableList<ImagePath> list,
						int index, ImagePath item) {
				}
			});
			// The cache directory is resolved once and captured by the task code.
			final File cacheDir = context.getApplicationContext().getCacheDir();
			processingQueue = new KeyedTaskQueue<UUID, CameraImageProcessor.PendingImage>() {
				@Override
				protected void onStart(PendingImage value) {
					// The task owns the frame handed over by ProcessedFrameListener, so the colour
					// Mat is released as soon as the grayscale copy exists.
					Mat gray = new Mat();
					Imgproc.cvtColor(value.mat, gray, Imgproc.COLOR_RGB2GRAY);
					value.mat.release();
					Mat transformed = new Mat();
					// Each Mat is released once the next step no longer needs it, so no more than
					// two matrices from this task are alive at once.
					MatUtils.threshold(gray, transformed);
					gray.release();
					File dir = new File(cacheDir, "processedImages");
					// mkdir returns false when the directory already exists, so the isDirectory
					// check lets that case through; only a real failure ends the task here.
					if (!dir.mkdir() && !dir.isDirectory()) {
						logger.error("Can't create 'processedImages' directory in cache folder");
						return;
					}
					// A random name keeps files from different frames or repeated runs from
					// overwriting each other.
					File processedFile = new File(dir, UUID.randomUUID().toString() + ".jpg");
					MatUtils.saveImage(transformed, processedFile.getAbsolutePath());
					transformed.release();
					try {
						// The orientation in degrees is stored as an EXIF tag, not by rotating
						// pixels; if writing it fails, the error is logged and the processed path
						// is still recorded.
						ExifInterface exif = new ExifInterface(processedFile.getAbsolutePath());
						exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(
								ExifUtils.degreesToOrientation(value.orientation)));
						exif.saveAttributes();
					} catch (IOException e) {
						logger.error("Failed setup image orientation\n", e);
					}
					value.pathToProcessed = processedFile.getPath();
					// A non-null processingConfig marks the page as processed;
					// ProcessedFrameListener skips such pages.
					value.processingConfig = new ProcessingConfig();
				}

				@Override
				protected void onComplete(UUID key, PendingImage value) {
					// Results are copied onto the store's own entry and put back so that observers
					// see the change; size comes from the original when useOriginal is set,
					// otherwise from the processed copy.
					ImagePath path = imageStore.findByKey(key);
					path.pathToProcessed = value.pathToProcessed;
					path.processingConfig = value.processingConfig;
					if (path.useOriginal) {
						path.size = new File(path.pathToOriginal).length();
					} else {
						path.size = new File(path.pathToProcessed).length();
					}
					imageStore.putByKey(key, path);
				}

				@Override
				protected void onFailure(UUID key, PendingImage value, Exception error) {
					logger.error("id: {}, value: {}\n", key, value, error);
				}

				@Override
				protected void onQueueDrained() {
					// Passes the camera idle flag along with true, so completion here depends only
					// on camera.isIdle().
					maybeComplete(camera.isIdle(), true);
				}
			};
			// The camera listeners are attached last, after processingQueue exists, because their
			// callbacks push into it or query it.
			camera.setSessionCallback(CameraProcessingListener.create(this));
			camera.setProcessedListener(ProcessedFrameListener.create(this));
			camera.setImageSaveListener(SavedPathListener.create(this));
		}

		/** {@inheritDoc} */
		@Override
		public void process(UUID id) {
			processingQueue.remove(id);
		}

		/** {@inheritDoc} */
		@Override
		public void start() {
			camera.flush();
			processingQueue.awaitCompletion();
		}

		/** {@inheritDoc} */
		@Override
		public boolean isDone() {
			// Checks the queue for emptiness, while the completion path checks its idleness.
			return camera.isIdle() && processingQueue.isEmpty();
		}

		/** {@inheritDoc} */
		@Override
		public void close() {
			camera.close();
			processingQueue.clear();
		}

		/**
		 * Each caller knows only its own side and passes true for it. For example, if the camera
		 * session ends while a conversion is still running, it passes (true, false) and nothing
		 * fires; when the queue later drains, it passes (camera idle, true) and the listener
		 * fires.
		 */
		final void maybeComplete(boolean isCameraIdle, boolean isProcessingQueueIdle) {
			if (isCameraIdle && isProcessingQueueIdle) {
				completionListener.onComplete();
			}
		}

		/**
		 * A queued conversion holding the page key and original path, the camera frame and its
		 * rotation in degrees; the task releases the frame.
		 */
		static class PendingImage extends ImagePath {

			public Mat mat;
			public int orientation;

			public PendingImage(UUID key, String pathToOriginal) {
				// There is no processed path yet; the task fills it in.
				super(key, pathToOriginal, null);
			}
		}
	}

	/**
	 * {@link ImageProcessor} which downscales images and, when enabled, saves processed copies
	 */
	public static class DownscaleImageProcessor extends ImageProcessor {

		/**
		 * When true, tasks threshold pages into black-and-white copies; when false, they only
		 * downscale the original. It is read when pages are queued and again when a task runs, so
		 * toggling it changes tasks already queued.
		 */
		public boolean saveProcessed = false;
		public final KeyedTaskQueue<UUID, ImagePath> processingQueue;

		/**
		 * Constructs new {@link DownscaleImageProcessor} with given {@link Context}
		 * @param context {@link Context}
		 */
		public DownscaleImageProcessor(final Context context) {
			// Pages are queued only while they are unprocessed and saveProcessed is set.
			imageStore.registerObserver(new ListObserver<ImagePath>() {
				@Override
				public void onItemSet(ObservableList<ImagePath> list, int index, ImagePath item) {
					// A set item is queued again only while it needs processing; a completed task
					// sets its item too.
					if (item.processingConfig == null && saveProcessed) {
						processingQueue.enqueue(item);
					}
				}

				@Override
				public void onItemRemoved(ObservableList<ImagePath> list, int index, ImagePath item) {
					// Removing a page drops its pending task.
					processingQueue.remove(item.getKey());
				}

				@Override
				public void onItemInserted(ObservableList<ImagePath> list, int index, ImagePath item) {
					if (item.processingConfig == null && saveProcessed) {
						processingQueue.push(item);
					}
				}
			});
			final File cacheDir = context.getApplicationContext().getCacheDir();
			processingQueue = new KeyedTaskQueue<UUID, ImagePath>() {
				@Override
				protected void onStart(ImagePath value) {
					// With saveProcessed the image is decoded directly as grayscale, ready for
					// thresholding; otherwise it is decoded in colour.
					Mat src = Imgcodecs.imread(value.pathToOriginal,
							saveProcessed ? Imgcodecs.IMREAD_GRAYSCALE : Imgcodecs.IMREAD_COLOR);
					// An image is resized when it is taller than 1611 rows or wider than 1960
					// columns; for example, 2000 columns by 1500 rows is resized for its width,
					// while 1900 by 1600 is kept.
					if (src.rows() > DESIRED_HEIGHT || src.cols() > DESIRED_WIDTH) {
						src = com.elromex.starfax.ui.camera.ImageProcessor.resize(src);
					}
					if (saveProcessed) {
						Mat transformed = new Mat();
						MatUtils.threshold(src, transformed);
						File dir = new File(cacheDir, "processedImages");
						if (!dir.mkdir() && !dir.isDirectory()) {
							logger.error("Can't create 'processedImages' directory in cache folder");
							return;
						}
						String processedFile = new File(dir,
								UUID.randomUUID().toString() + ".jpg").getAbsolutePath();
						MatUtils.saveImage(transformed, processedFile);
						// Setting processingConfig here stops onItemSet from queueing this page
						// again when onComplete puts it back.
						value.pathToProcessed = processedFile;
						value.processingConfig = new ProcessingConfig();
						// The source matrix is released before the swap, the transformed one below.
						src.release();
						src = transformed;
					} else {
						// Downscale-only mode writes to its own directory and points
						// pathToOriginal at the downscaled copy.
						File dir = new File(cacheDir, "downscaledImages");
						if (!dir.mkdir() && !dir.isDirectory()) {
							logger.error("Can't create 'downscaledImages' directory in cache folder");
							return;
						}
						String originalFile = new File(dir,
								UUID.randomUUID().toString() + ".jpg").getAbsolutePath();
						MatUtils.saveImage(src, originalFile);
						value.pathToOriginal = originalFile;
					}
					// Releases whatever src now refers to: the transformed matrix after the swap,
					// or else the decoded or resized source.
					src.release();
				}

				@Override
				protected void onComplete(UUID key, ImagePath value) {
					// Uses the same write-back as the camera processor: results are copied onto
					// the stored entry, size is taken from the file in use, and the entry is put
					// back.
					ImagePath path = imageStore.findByKey(key);
					path.pathToProcessed = value.pathToProcessed;
					path.processingConfig = value.processingConfig;
					if (path.useOriginal) {
						path.size = new File(path.pathToOriginal).length();
					} else {
						path.size = new File(path.pathToProcessed).length();
					}
					imageStore.putByKey(key, path);
				}

				@Override
				protected void onFailure(UUID key, ImagePath value, Exception error) {
					logger.error("id: {}, value: {}\n", key, value, error);
				}

				@Override
				protected void onQueueDrained() {
					// Here the drained queue alone signals completion, because there is no camera
					// side.
					completionListener.onComplete();
				}
			};
		}

		/** {@inheritDoc} */
		@Override
		public void process(UUID id) {
			processingQueue.remove(id);
		}

		/** {@inheritDoc} */
		@Override
		public void start() {
			processingQueue.awaitCompletion();
		}

		/** {@inheritDoc} */
		@Override
		public boolean isDone() {
			// Done means the queue is idle, with no camera to wait for.
			return processingQueue.isIdle();
		}

		/** {@inheritDoc} */
		@Override
		public void close() {
			// Only queued tasks are cleared; there is no camera to close.
			processingQueue.clear();
		}
	}

	/**
	 * Pixel limits above which a source image is resized before processing.
	 */
	private static final int DESIRED_HEIGHT = 1611;
	private static final int DESIRED_WIDTH = 1960;
}
