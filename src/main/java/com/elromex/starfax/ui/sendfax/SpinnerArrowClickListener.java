package com.elromex.starfax.ui.sendfax;

import android.view.View;

/**
 * Binds a click to its owning FaxDetailsFragment and passes both to the static spinner-arrow handler.
 */
final class SpinnerArrowClickListener implements View.OnClickListener {
  private final FaxDetailsFragment owner;

  private SpinnerArrowClickListener(FaxDetailsFragment owner) {
    this.owner = owner;
  }

  /**
   * The handler is static, so the owner is passed to it along with the clicked view.
   */
  public static View.OnClickListener create(FaxDetailsFragment owner) {
    return new SpinnerArrowClickListener(owner);
  }

  @Override
  public void onClick(View v) {
    FaxDetailsFragment.onSpinnerArrowClick(owner, v);
  }
}
