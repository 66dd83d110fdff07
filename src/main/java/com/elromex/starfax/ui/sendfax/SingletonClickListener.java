/*
 * Shared listener created eagerly and returned on every call to instance(); each click goes, with
 * the clicked view, to the static FaxDetailsFragment.onSingletonClick.
 */
package com.elromex.starfax.ui.sendfax;

import android.view.View;

final class SingletonClickListener implements View.OnClickListener {
  @Override
  public void onClick(View v) {
    FaxDetailsFragment.onSingletonClick(v);
  }

  private SingletonClickListener() {
  }

  private static final SingletonClickListener instance = new SingletonClickListener();

  public static View.OnClickListener instance() {
    return instance;
  }
}
