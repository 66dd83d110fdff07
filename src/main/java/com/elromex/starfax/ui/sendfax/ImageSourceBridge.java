/*
 * Adapts the IndexListener callback to SendFaxEditFragment.openImageSource, so a retake or
 * reselect click on a card opens the picker or camera for that page index.
 */
package com.elromex.starfax.ui.sendfax;

import com.elromex.starfax.ui.imaging.IndexListener;

final class ImageSourceBridge implements IndexListener {
  private final SendFaxEditFragment owner;

  private ImageSourceBridge(SendFaxEditFragment owner) {
    this.owner = owner;
  }

  public static IndexListener create(SendFaxEditFragment owner) {
    return new ImageSourceBridge(owner);
  }

  @Override
  public void onIndexChanged(int position) {
    owner.openImageSource(position);
  }
}
