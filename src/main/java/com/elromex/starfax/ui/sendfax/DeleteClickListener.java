package com.elromex.starfax.ui.sendfax;

import android.view.View;

/**
 * Binds a click to its owning FaxDetailsFragment and passes both to the static delete handler.
 */
final class DeleteClickListener implements View.OnClickListener {
  private final FaxDetailsFragment owner;

  private DeleteClickListener(FaxDetailsFragment owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(FaxDetailsFragment owner) {
    return new DeleteClickListener(owner);
  }

  @Override
  public void onClick(View v) {
    FaxDetailsFragment.onDeleteClick(owner, v);
  }
}
