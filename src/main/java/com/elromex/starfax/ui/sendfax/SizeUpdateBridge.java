/*
 * Completion listener installed on the session in onCreate. On completion it stores a recompute
 * task as the fragment's current sizeUpdater and posts it, so the meter and next button reflect
 * the finished processing.
 */
package com.elromex.starfax.ui.sendfax;

import com.elromex.starfax.ui.imaging.CompletionListener;

final class SizeUpdateBridge implements CompletionListener {
  private final SendFaxEditFragment owner;

  private SizeUpdateBridge(SendFaxEditFragment owner) {
    this.owner = owner;
  }

  public static CompletionListener create(SendFaxEditFragment owner) {
    return new SizeUpdateBridge(owner);
  }

  @Override
  public void onComplete() {
    owner.sizeUpdater = SizeMeterUpdateTask.create(owner);
    owner.handler.post(owner.sizeUpdater);
  }
}
