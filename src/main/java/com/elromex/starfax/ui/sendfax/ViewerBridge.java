/*
 * Adapts IndexListener to SendFaxEditFragment.openViewer, so tapping a thumbnail opens the image
 * viewer for that page's key.
 */
package com.elromex.starfax.ui.sendfax;

import com.elromex.starfax.ui.imaging.IndexListener;

final class ViewerBridge implements IndexListener {
  private final SendFaxEditFragment owner;

  private ViewerBridge(SendFaxEditFragment owner) {
    this.owner = owner;
  }

  public static IndexListener create(SendFaxEditFragment owner) {
    return new ViewerBridge(owner);
  }

  @Override
  public void onIndexChanged(int position) {
    owner.openViewer(position);
  }
}
