/*
 * Forwards clicks to the listener captured at construction; the fragment builds this wrapper in
 * onCreateView, so setNextClickListener must run before the view is created.
 */
package com.elromex.starfax.ui.sendfax;

import android.view.View;

final class NextClickWrapper implements View.OnClickListener {
  private final View.OnClickListener target;

  private NextClickWrapper(View.OnClickListener target) {
    this.target = target;
  }

  public static View.OnClickListener create(View.OnClickListener target) {
    return new NextClickWrapper(target);
  }

  @Override
  public void onClick(View view) {
    target.onClick(view);
  }
}
