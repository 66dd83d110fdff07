/*
 * Position listener given to the fragment's RecyclerPositionTracker; each reported position and
 * total are passed to updateTitle, which formats them into the toolbar title.
 */
package com.elromex.starfax.ui.sendfax;

final class TitleUpdateBridge implements RecyclerPositionTracker.PositionListener {
  private final SendFaxEditFragment owner;

  private TitleUpdateBridge(SendFaxEditFragment owner) {
    this.owner = owner;
  }

  public static RecyclerPositionTracker.PositionListener create(SendFaxEditFragment owner) {
    return new TitleUpdateBridge(owner);
  }

  @Override
  public void onPositionChanged(int current, int total) {
    owner.updateTitle(current, total);
  }
}
