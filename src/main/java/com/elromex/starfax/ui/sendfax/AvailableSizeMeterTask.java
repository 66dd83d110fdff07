package com.elromex.starfax.ui.sendfax;

import com.elromex.starcommon.fonticon.FontIconButton;
import com.elromex.starfax.R;

/**
 * Shows the remaining megabytes, and enables Next only once the session has finished processing.
 */
final class AvailableSizeMeterTask implements Runnable {
  private final SendFaxEditFragment fragment;
  private final int position;

  private AvailableSizeMeterTask(SendFaxEditFragment fragment, int position) {
    this.fragment = fragment;
    this.position = position;
  }

  public static Runnable create(SendFaxEditFragment fragment, int position) {
    return new AvailableSizeMeterTask(fragment, position);
  }

  @Override
  public void run() {
    fragment.sizeMeter
        .setText(fragment.getString(R.string.msg_size_available, fragment.maxCount - position, fragment.maxCount));
    if (fragment.session.isDone()) {
      ((FontIconButton) fragment.nextButton).setText(R.string.btn_next);
      fragment.nextButton.setEnabled(true);
    } else {
      ((FontIconButton) fragment.nextButton).setText(R.string.btn_next_processing);
      fragment.nextButton.setEnabled(false);
    }
  }
}
