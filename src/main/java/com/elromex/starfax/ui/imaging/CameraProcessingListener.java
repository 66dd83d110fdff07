/*
 * Connects the camera's session callback to CameraImageProcessor, so that the end of a camera
 * session asks the processor whether all of its work is finished.
 */
package com.elromex.starfax.ui.imaging;

import com.elromex.starfax.ui.imaging.ImageProcessorProvider.CameraImageProcessor;

final class CameraProcessingListener implements CompletionListener {

	private final CameraImageProcessor processor;

	private CameraProcessingListener(CameraImageProcessor processor) {
		this.processor = processor;
	}

	public static CompletionListener create(CameraImageProcessor processor) {
		return new CameraProcessingListener(processor);
	}

	/** {@inheritDoc} */
	@Override
	public void onComplete() {
		// The camera side counts as idle because this call is its completion signal, so only the
		// queue's idleness decides.
		processor.maybeComplete(true, processor.processingQueue.isIdle());
	}
}
