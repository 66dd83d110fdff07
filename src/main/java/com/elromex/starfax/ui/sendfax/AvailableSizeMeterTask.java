/*
 * Runnable posted on the edit fragment's handler when the rounded total is within the limit. It
 * writes the remaining and maximum megabytes into the meter. It enables the next button only once
 * the session reports done, and otherwise shows the processing label.
 */
package com.elromex.starfax.ui.sendfax;

import com.elromex.starcommon.fonticon.FontIconButton;
import com.elromex.starfax.R;

final class AvailableSizeMeterTask implements Runnable {
  private final SendFaxEditFragment fragment;
  private final int size;

  private AvailableSizeMeterTask(SendFaxEditFragment fragment, int size) {
    this.fragment = fragment;
    this.size = size;
  }

  public static Runnable create(SendFaxEditFragment fragment, int size) {
    return new AvailableSizeMeterTask(fragment, size);
  }

  @Override
  public void run() {
    // Remaining is maxSizeMb minus size, so a size of 12 against the limit of 20 passes 8 and 20
    // as the format arguments.
    fragment.sizeMeter
        .setText(fragment.getString(R.string.msg_size_available, fragment.maxSizeMb - size, fragment.maxSizeMb));
    if (fragment.session.isDone()) {
      ((FontIconButton) fragment.nextButton).setText(R.string.btn_next);
      fragment.nextButton.setEnabled(true);
    } else {
      ((FontIconButton) fragment.nextButton).setText(R.string.btn_next_processing);
      fragment.nextButton.setEnabled(false);
    }
  }
}
