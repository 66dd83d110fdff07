/*
 * Set on every holder as its delete listener; it hands the position to the adapter's
 * dispatchClick, which uses whichever delete listener the adapter holds at that moment.
 */
package com.elromex.starfax.ui.sendfax;

import com.elromex.starfax.ui.imaging.IndexListener;

final class ItemClickBridge implements IndexListener {
  private final SendFaxPreviewAdapter owner;

  private ItemClickBridge(SendFaxPreviewAdapter owner) {
    this.owner = owner;
  }

  public static IndexListener create(SendFaxPreviewAdapter owner) {
    return new ItemClickBridge(owner);
  }

  @Override
  public void onIndexChanged(int position) {
    owner.dispatchClick(position);
  }
}
