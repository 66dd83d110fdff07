/*
 * Runnable posted when the rounded total exceeds the limit. It writes the excess and the limit
 * into the meter and always disables the next button. The button is labeled as out of size once
 * processing is done, and as processing otherwise.
 */
package com.elromex.starfax.ui.sendfax;

import com.elromex.starcommon.fonticon.FontIconButton;
import com.elromex.starfax.R;

final class OverSizeMeterTask implements Runnable {
  private final SendFaxEditFragment fragment;
  private final int size;

  private OverSizeMeterTask(SendFaxEditFragment fragment, int size) {
    this.fragment = fragment;
    this.size = size;
  }

  public static Runnable create(SendFaxEditFragment fragment, int size) {
    return new OverSizeMeterTask(fragment, size);
  }

  @Override
  public void run() {
    // Excess is size minus maxSizeMb, so a total of 23 against 20 passes 3 and 20 as the format
    // arguments.
    fragment.sizeMeter
        .setText(fragment.getString(R.string.msg_size_over, size - fragment.maxSizeMb, fragment.maxSizeMb));
    fragment.nextButton.setEnabled(false);
    if (fragment.session.isDone()) {
      ((FontIconButton) fragment.nextButton).setText(fragment.getString(R.string.msg_out_of_size));
    } else {
      ((FontIconButton) fragment.nextButton).setText(R.string.btn_next_processing);
    }
  }
}
