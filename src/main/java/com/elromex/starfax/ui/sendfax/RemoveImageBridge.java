/*
 * Adapts IndexListener to SendFaxEditFragment.removeImage, so the adapter's delete route removes
 * that index from the session store and the store observer then updates the list.
 */
package com.elromex.starfax.ui.sendfax;

import com.elromex.starfax.ui.imaging.IndexListener;

final class RemoveImageBridge implements IndexListener {
  private final SendFaxEditFragment owner;

  private RemoveImageBridge(SendFaxEditFragment owner) {
    this.owner = owner;
  }

  public static IndexListener create(SendFaxEditFragment owner) {
    return new RemoveImageBridge(owner);
  }

  @Override
  public void onIndexChanged(int position) {
    owner.removeImage(position);
  }
}
