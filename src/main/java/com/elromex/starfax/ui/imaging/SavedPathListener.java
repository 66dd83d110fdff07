/*
 * Handles the camera's image-saved callback. It marks the matching page as having its original
 * saved, refreshes the size when the page uses the original, and writes the page back to the
 * store.
 */
package com.elromex.starfax.ui.imaging;

import com.elromex.starfax.ui.camera.ImageProcessor;
import com.elromex.starfax.ui.image.ImagePath;
import com.elromex.starfax.ui.imaging.ImageProcessorProvider.CameraImageProcessor;

import java.io.File;
import java.util.UUID;

final class SavedPathListener implements ImageProcessor.ImageSaveListener {

	private final CameraImageProcessor processor;

	private SavedPathListener(CameraImageProcessor processor) {
		this.processor = processor;
	}

	public static ImageProcessor.ImageSaveListener create(CameraImageProcessor processor) {
		return new SavedPathListener(processor);
	}

	/** {@inheritDoc} */
	@Override
	public void onImageSaved(UUID key, String path) {
		ImageProcessorProvider.logger.info("OnSaveCompleteListener, key: {}, path: {}", key, path);
		ImagePath saved = processor.imageStore.findByKey(key);
		// A page removed before its save finished is no longer in the store and is ignored.
		if (saved != null) {
			saved.isOriginalSaved = true;
			// Size changes only when the original is the file in use; otherwise the processed copy
			// sets it.
			if (saved.useOriginal) {
				saved.size = new File(saved.pathToOriginal).length();
			}
			// Writing back through putByKey lets the store's observers see the update.
			processor.imageStore.putByKey(key, saved);
		}
	}
}
