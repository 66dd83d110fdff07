package com.elromex.starfax.ui.sendfax;

import android.view.View;

/**
 * Binds a click to its owning FaxDetailsFragment and passes both to the static add-contact handler.
 */
final class AddContactClickListener implements View.OnClickListener {
  private final FaxDetailsFragment owner;

  private AddContactClickListener(FaxDetailsFragment owner) {
    this.owner = owner;
  }

  /**
   * Each call makes a new listener, which keeps a strong reference to the owner for as long as it
   * lives.
   */
  public static View.OnClickListener create(FaxDetailsFragment owner) {
    return new AddContactClickListener(owner);
  }

  @Override
  public void onClick(View v) {
    FaxDetailsFragment.onAddContactClick(owner, v);
  }
}
