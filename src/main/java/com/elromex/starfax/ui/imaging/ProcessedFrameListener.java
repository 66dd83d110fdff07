package com.elromex.starfax.ui.imaging;

import com.elromex.starfax.ui.camera.ImageProcessor;
import com.elromex.starfax.ui.image.ImagePath;
import com.elromex.starfax.ui.imaging.ImageProcessorProvider.CameraImageProcessor;
import com.elromex.starfax.ui.imaging.ImageProcessorProvider.CameraImageProcessor.PendingImage;

import java.util.UUID;

import org.opencv.core.Mat;

final class ProcessedFrameListener implements ImageProcessor.ProcessedImageListener {

	private final CameraImageProcessor processor;

	private ProcessedFrameListener(CameraImageProcessor processor) {
		this.processor = processor;
	}

	public static ImageProcessor.ProcessedImageListener create(CameraImageProcessor processor) {
		return new ProcessedFrameListener(processor);
	}

	/** {@inheritDoc} */
	@Override
	public void onImageProcessed(UUID key, Mat original, int orientation) {
		if (processor.blackAndWhiteEnabled) {
			final ImagePath path = processor.imageStore.findByKey(key);
			// Pages removed meanwhile, set to use the original or already processed are skipped,
			// which prevents duplicate work.
			if (path != null && !path.useOriginal && path.processingConfig == null) {
				final PendingImage image = new PendingImage(key, path.pathToOriginal);
				// Ownership of the matrix passes to the queue, and onStart releases it.
				image.mat = original;
				image.orientation = orientation;
				processor.processingQueue.push(image);
				return;
			}
		}
		// A frame that is not queued is not needed any more.
		original.release();
	}
}
