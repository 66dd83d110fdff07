/*
 * Shared, stateless dialog click listener created eagerly and returned on every call to
 * instance(); each click, with the dialog and button index, goes to the static handler on
 * SendFaxDetailsFragment.
 */
package com.elromex.starfax.ui.sendfax;

import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {

  private ConfirmDialogListener() {
  }

  private static final ConfirmDialogListener instance = new ConfirmDialogListener();

  public static DialogInterface.OnClickListener instance() {
    return instance;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    SendFaxDetailsFragment.onConfirmDialogClick(dialog, which);
  }
}
