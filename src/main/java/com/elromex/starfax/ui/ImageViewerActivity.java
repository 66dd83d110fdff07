/*
 * Shows one image from a processing session and lets the user keep either the original or a
 * black-and-white thresholded version before returning. onCreate finds the entry in the session's
 * image store and sets the controls from its saved config or from defaults. It then starts a
 * background load once the original is saved; if the original is not saved yet, the store observer
 * starts the load later. The load and every filter run as AsyncTasks on one worker thread and
 * share three OpenCV mats and one mutable bitmap shown by the view. onBackPressed writes the
 * chosen result back to the store, saving the processed mat as a JPEG when needed.
 */
package com.elromex.starfax.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.ui.widget.SegmentWidget;
import com.elromex.starcommon.utils.EqualityUtils;
import com.elromex.starfax.R;
import com.elromex.starfax.ui.image.ImagePath;
import com.elromex.starfax.ui.image.ProcessingConfig;
import com.elromex.starfax.ui.imaging.EmptySeekBarListener;
import com.elromex.starfax.ui.imaging.ImageProcessorProvider;
import com.elromex.starfax.util.ExifUtils;
import com.elromex.starfax.util.MatUtils;
import com.elromex.starfax.observable.ListObserver;
import com.elromex.starfax.observable.ListObserverAdapter;
import com.elromex.starfax.observable.ObservableList;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageViewerActivity extends AppCompatActivity {

	private static final Logger logger = LoggerFactory.getLogger(ImageViewerActivity.class);

	private SubsamplingScaleImageView imageView;
	private ProgressBar loadingProgress;
	private View controlPanel;
	private View subControlPanel;

	private SeekBar seekBar;
	AppCompatCheckBox autoCheckBox;
	private SegmentWidget segmentControl;

	private ExecutorService executor;

	private ImagePath imageEntry;
	private ImageProcessorProvider.ImageProcessor session;

	/**
	 * These three mats are reused by each task on the worker thread: originalMat holds the decoded
	 * image, grayMat its gray copy that every filter reads, and processedMat the latest filter
	 * output that onBackPressed saves.
	 */
	private final Mat originalMat = new Mat();
	private final Mat grayMat = new Mat();
	private final Mat processedMat = new Mat();

	/**
	 * The one mutable bitmap the view shows; the filters and the restore overwrite its pixels in
	 * place and then invalidate the view instead of setting a new image.
	 */
	private Bitmap bitmap;

	/**
	 * After loading, this holds the rotation in degrees read from the original, not an EXIF
	 * orientation code; both the view rotation and the saved EXIF tag are derived from it.
	 */
	private int orientation = ExifInterface.ORIENTATION_UNDEFINED;

	/**
	 * Only ever set from false to true, by whichever of onCreate or the store observer starts the
	 * load first, and never cleared here, so the image is loaded at most once per activity.
	 */
	private AtomicBoolean processing = new AtomicBoolean(false);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);

		createExecutor();

		final Intent intent = getIntent();
		final UUID imageKey = (UUID)intent.getSerializableExtra("image_key");
		final String sessionId = intent.getStringExtra("session_id");

		session = ImageProcessorProvider.getImageProcessor(sessionId);

		// Registered before the entry is looked up, so an update that marks the original as saved
		// cannot slip in between the lookup and the registration.
		session.imageStore.registerObserver(imageListener);

		imageEntry = session.imageStore.findByKey(imageKey);

		controlPanel = findViewById(R.id.controlPanel);
		subControlPanel = findViewById(R.id.subControlPanel);
		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgressBar);
		imageView = (SubsamplingScaleImageView) findViewById(R.id.image);
		autoCheckBox = (AppCompatCheckBox) findViewById(R.id.checkBoxAuto);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		segmentControl = (SegmentWidget) findViewById(R.id.segmentWidget);

		// The slider therefore yields thresholds from 0 to 11, and 5 is shown while the automatic
		// mode is on.
		final int MAX_THRESHOLD = 11;
		seekBar.setMax(MAX_THRESHOLD);

		controlPanel.setVisibility(View.INVISIBLE);
		loadingProgress.setVisibility(View.VISIBLE);

		final int DEFAULT_THRESHOLD = 5;

		// A saved filtered result reopens on the filter segment with its mode and threshold; in
		// auto mode the disabled slider shows the default instead of the stored threshold.
		if (imageEntry.isOriginalSaved && !imageEntry.useOriginal && imageEntry.processingConfig != null) {

			segmentControl.setActiveSegment(1);
			setSubControlsVisible(true);

			autoCheckBox.setChecked(imageEntry.processingConfig.isAuto);
			seekBar.setEnabled(!autoCheckBox.isChecked());

			seekBar.setProgress(imageEntry.processingConfig.isAuto
					? DEFAULT_THRESHOLD
					: imageEntry.processingConfig.threshold);
		} else {

			// Otherwise the filter segment is chosen unless the entry asks for the original,
			// following the remote setting, with true passed as its default.
			final boolean isFilterEnabled = !imageEntry.useOriginal && new SettingsStore(this).getBoolean("EnabledBlackAndWhiteImage", "remote", true);
			final int index = isFilterEnabled ? 1 : 0;

			segmentControl.setActiveSegment(index);
			setSubControlsVisible(isFilterEnabled);

			autoCheckBox.setChecked(true);
			seekBar.setEnabled(false);
			seekBar.setProgress(DEFAULT_THRESHOLD);

			if (isFilterEnabled) {

				// A fresh config, the same kind onBackPressed builds for auto mode, is stored so
				// that the load task applies the filter to the first displayed image.
				imageEntry.processingConfig = new ProcessingConfig();
				session.imageStore.putByKey(imageEntry.getKey(), imageEntry);
			}
		}

		// If the original is not saved yet, the load is left to imageListener.
		if (imageEntry.isOriginalSaved && processing.compareAndSet(false, true)) {
			createLoadTask().executeOnExecutor(executor, imageEntry);
		}

		autoCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> applyFilterMode(isChecked));

		// Only user drags reprocess; the setProgress calls above do not, since fromUser is false
		// for them.
		seekBar.setOnSeekBarChangeListener(new EmptySeekBarListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				if (fromUser) {
					applyThreshold(progress);
				}
			}
		});

		segmentControl.setOnSegmentSelectedListener(segment -> {
			if (segment == 0) {
				setSubControlsVisible(false);
				restoreOriginal();
			} else if (segment == 1) {
				setSubControlsVisible(true);
				applyFilterMode(autoCheckBox.isChecked());
			}
		});

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(true);
			ab.setTitle("");
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		session.imageStore.unregisterObserver(imageListener);
		// The bitmap is recycled only after every background write to it is done and the view is
		// gone; the worker thread then ends.
		awaitTasks();
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	private void applyFilterMode(boolean isAutoThreshold) {
		seekBar.setEnabled(!isAutoThreshold);

		if (isAutoThreshold) {
			applyGrayscale();
		} else {
			applyThreshold(seekBar.getProgress());
		}
	}

	private void setSubControlsVisible(boolean visible) {
		subControlPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Checked-state handler behind {@link ImageViewerCheckedListener}: the auto box switches between
	 * the automatic and the manual threshold, as the listener set in onCreate does.
	 */
	static void handleCheckedChanged(ImageViewerActivity activity, CompoundButton buttonView, boolean isChecked) {
		activity.applyFilterMode(isChecked);
	}

	/**
	 * Segment handler behind {@link ImageViewerSegmentListener}: segment 0 restores the original and
	 * hides the filter controls, segment 1 shows them and applies the filter in the current mode.
	 */
	static void handleSegmentSelected(ImageViewerActivity activity, int segment) {
		if (segment == 0) {
			activity.setSubControlsVisible(false);
			activity.restoreOriginal();
		} else if (segment == 1) {
			activity.setSubControlsVisible(true);
			activity.applyFilterMode(activity.autoCheckBox.isChecked());
		}
	}

	@Override
	public void onBackPressed() {

		// The active segment decides the result: 0 keeps the original and 1 keeps the filtered
		// image; any other value stores the entry unchanged.
		final int currentTabId = segmentControl.getActiveSegment();

		switch (currentTabId) {
			case 0:
				// Choosing the original deletes any processed file and clears its config, and the
				// entry size becomes that of the original file.
				if (imageEntry.pathToProcessed != null) {
					org.apache.commons.io.FileUtils.deleteQuietly(new File(imageEntry.pathToProcessed));
				}
				imageEntry.useOriginal = true;
				imageEntry.pathToProcessed = null;
				imageEntry.processingConfig = null;
				imageEntry.size = (new File(imageEntry.pathToOriginal)).length();
				break;

			case 1:
				final boolean isAutoThreshold = autoCheckBox.isChecked();
				final int threshold = seekBar.getProgress();

				final ProcessingConfig newConfig = isAutoThreshold
						? new ProcessingConfig()
						: new ProcessingConfig(threshold);

				// A new file is written only when none exists yet or the mode or threshold
				// changed; for example, reopening a manual threshold-7 result and leaving it at 7
				// reuses the existing file.
				if (imageEntry.pathToProcessed == null || !EqualityUtils.equal(newConfig, imageEntry.processingConfig)) {

					// Search (or create) folder for processed images
					final File generatedFolder = new File(getBaseContext().getCacheDir(), "processedImages");
					// mkdir returns false when the folder already exists, so only a path that
					// still is not a directory aborts, with result code 2 and no change stored.
					if (!generatedFolder.mkdir() && !generatedFolder.isDirectory()) {
						logger.error("Can't create 'generatedPDFs' directory in cache folder");
						setResult(2);
						finish();
						return;
					}

					// Create new unique file name
					final File processedFile = new File(generatedFolder, UUID.randomUUID().toString() + ".jpg");

					// Save generated Mat to file, once the load and the filter queued last are done
					awaitTasks();
					MatUtils.saveImage(processedMat, processedFile.getAbsolutePath());

					// Save exif data
					if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
						try {
							// orientation holds degrees, so it is turned back into an EXIF
							// orientation code here; a 0-degree rotation equals
							// ORIENTATION_UNDEFINED (0) and writes no tag. A failed write is only
							// logged and the file is still used.
							ExifInterface exif = new ExifInterface(processedFile.getPath());
							exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifUtils.degreesToOrientation(orientation)));
							exif.saveAttributes();
						} catch (IOException e) {
							logger.error("Can't save exif data to file\n", e);
						}
					}

					imageEntry.pathToProcessed = processedFile.getPath();
					imageEntry.processingConfig = newConfig;
				}

				imageEntry.useOriginal = false;

				// The size is read from the file on disk, either the one just written or the one
				// kept from before.
				imageEntry.size = (new File(imageEntry.pathToProcessed)).length();
				break;
		}

		// Both branches store the entry back under its key, so store observers see the choice.
		session.imageStore.putByKey(imageEntry.getKey(), imageEntry);

		setResult(RESULT_OK);
		finish();
	}

	// Single worker thread; a newly queued task replaces the one still waiting
	private void createExecutor() {
		final BasicThreadFactory factory = new BasicThreadFactory.Builder().daemon(false).priority(Thread.MAX_PRIORITY).build();
		// Queue capacity 1 with DiscardOldestPolicy: dragging the slider quickly through 4, 5, 6
		// and 7 runs 4 at once and queues 5, then 6 and 7 each replace the waiting task, so only 4
		// and 7 run. A discarded task never reaches onPostExecute.
		executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1), factory, new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	// Lets the worker finish the tasks already queued and ends its thread; later tasks are dropped.
	private void awaitTasks() {
		executor.shutdown();
		try {
			// Waiting Long.MAX_VALUE milliseconds is in effect without limit; an interrupt ends
			// the wait early and restores the thread's interrupt flag.
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private AsyncTask<ImagePath, Void, Void> createLoadTask() {

		return new AsyncTask<ImagePath, Void, Void>() {

			@Override
			protected Void doInBackground(ImagePath... images) {
				final ImagePath image = images[0];

				final BitmapFactory.Options options = new BitmapFactory.Options();
				// RGB_565 uses half the memory of ARGB_8888, and inMutable lets matToBitmap
				// overwrite this same bitmap later.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inMutable = true;

				final Bitmap bmp = BitmapFactory.decodeFile(image.pathToOriginal, options);

				Utils.bitmapToMat(bmp, originalMat);

				Imgproc.cvtColor(originalMat, grayMat, Imgproc.COLOR_BGR2GRAY);

				// With a config, the shown bitmap starts out filtered, using the same calls as
				// applyGrayscale and applyThreshold; without one it shows the original.
				if (image.processingConfig != null) {
					if (image.processingConfig.isAuto) {
						MatUtils.threshold(grayMat, processedMat);
					} else {
						final int thresholdValue = image.processingConfig.threshold;

						MatUtils.adaptiveThreshold(grayMat, processedMat, thresholdValue);
					}
					Utils.matToBitmap(processedMat, bmp);
				}

				// The fields are written on the worker thread, and the view is only updated in
				// onPostExecute on the main thread.
				bitmap = bmp;
				orientation = ExifUtils.readRotation(image.pathToOriginal).degrees;

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				onImageLoaded(aVoid);
			}

			protected void onImageLoaded(Void result) {
				loadingProgress.setVisibility(View.GONE);

				controlPanel.setVisibility(View.VISIBLE);

				imageView.setImage(ImageSource.bitmap(bitmap));
				imageView.setOrientation(orientation);
			}
		};
	}

	/**
	 * Auto mode calls MatUtils.threshold and takes no value from the slider. It runs after any
	 * load still queued or running, since the executor has one thread and keeps submission order.
	 */
	private void applyGrayscale() {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				return processGrayscale(params);
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				onProcessed(aVoid);
			}

			protected Void processGrayscale(Void... params) {
				MatUtils.threshold(grayMat, processedMat);

				Utils.matToBitmap(processedMat, bitmap);

				return null;
			}

			protected void onProcessed(Void result) {
				imageView.invalidate();
			}
		}.executeOnExecutor(executor);
	}

	/**
	 * Manual mode captures the slider value (0 to 11) as a final for this task; a later drag
	 * queues a new task rather than changing this one.
	 */
	private void applyThreshold(final int threshold) {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				return processThreshold(params);
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				onProcessed(aVoid);
			}

			protected Void processThreshold(Void... params) {
				MatUtils.adaptiveThreshold(grayMat, processedMat, threshold);

				Utils.matToBitmap(processedMat, bitmap);

				return null;
			}

			protected void onProcessed(Void result) {
				imageView.invalidate();
			}
		}.executeOnExecutor(executor);
	}

	/**
	 * Copies the untouched original back into the shown bitmap, while processedMat keeps the last
	 * filter output for onBackPressed.
	 */
	final void restoreOriginal() {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				return processRestore(params);
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				onRestored(aVoid);
			}

			protected Void processRestore(Void... params) {

				Utils.matToBitmap(originalMat, bitmap);

				return null;
			}

			protected void onRestored(Void result) {
				imageView.invalidate();
			}
		}.executeOnExecutor(executor);
	}

	/**
	 * Waits for the store to report this entry again with its original saved, then replaces
	 * imageEntry with the event's entry before loading, so the load reads its current paths and
	 * config; updates for other keys are ignored.
	 */
	private final ListObserver<ImagePath> imageListener = new ListObserverAdapter<ImagePath>() {

		@Override
		public void onItemSet(ObservableList<ImagePath> observableObject, int index, ImagePath eventImage) {

			if (eventImage.getKey().equals(imageEntry.getKey())) {

				if (eventImage.isOriginalSaved && processing.compareAndSet(false, true)) {
					imageEntry = eventImage;
					createLoadTask().executeOnExecutor(executor, imageEntry);
				}
			}
		}
	};
}
