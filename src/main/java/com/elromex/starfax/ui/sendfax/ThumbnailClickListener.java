/*
 * Click handler for a card's thumbnail: it reads the holder's current adapter position and passes
 * it to the holder's preview listener.
 */
package com.elromex.starfax.ui.sendfax;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class ThumbnailClickListener implements View.OnClickListener {
  private final FaxPreviewHolder target;

  private ThumbnailClickListener(FaxPreviewHolder target) {
    this.target = target;
  }

  public static View.OnClickListener create(FaxPreviewHolder target) {
    return new ThumbnailClickListener(target);
  }

  @Override
  public void onClick(View view) {
    int position = target.getAdapterPosition();
    // NO_POSITION means the holder has no current adapter position, so the click is dropped; a
    // null preview listener also makes the click do nothing.
    if (position == RecyclerView.NO_POSITION) {
      return;
    }
    if (target.previewListener != null) {
      target.previewListener.onIndexChanged(position);
    }
  }
}
