package com.elromex.starfax.ui.sendfax;

import android.view.View;

/**
 * Binds a click to its owning FaxDetailsFragment and passes both to the static retake handler.
 */
final class RetakeClickListener implements View.OnClickListener {
  private final FaxDetailsFragment owner;

  private RetakeClickListener(FaxDetailsFragment owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(FaxDetailsFragment owner) {
    return new RetakeClickListener(owner);
  }

  @Override
  public void onClick(View v) {
    FaxDetailsFragment.onRetakeClick(owner, v);
  }
}
