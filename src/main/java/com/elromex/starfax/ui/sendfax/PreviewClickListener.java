package com.elromex.starfax.ui.sendfax;

import android.view.View;

/**
 * Binds a click to its owning FaxDetailsFragment and passes both to the static preview handler.
 */
final class PreviewClickListener implements View.OnClickListener {
  private final FaxDetailsFragment owner;

  private PreviewClickListener(FaxDetailsFragment owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(FaxDetailsFragment owner) {
    return new PreviewClickListener(owner);
  }

  @Override
  public void onClick(View v) {
    FaxDetailsFragment.onPreviewClick(owner, v);
  }
}
