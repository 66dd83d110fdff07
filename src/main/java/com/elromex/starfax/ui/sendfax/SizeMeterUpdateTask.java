/*
 * Runnable that reruns the fragment's size computation on the handler's thread; SizeUpdateBridge
 * posts it when session processing completes.
 */
package com.elromex.starfax.ui.sendfax;

final class SizeMeterUpdateTask implements Runnable {
  private final SendFaxEditFragment fragment;

  private SizeMeterUpdateTask(SendFaxEditFragment fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(SendFaxEditFragment fragment) {
    return new SizeMeterUpdateTask(fragment);
  }

  @Override
  public void run() {
    fragment.updateSizeMeter();
  }
}
