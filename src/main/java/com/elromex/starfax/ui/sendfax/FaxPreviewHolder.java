/*
 * View holder for one fax page card in the horizontal preview list. The constructor sizes the card
 * from the screen width and attaches click listeners that keep a reference to this holder. Those
 * listeners read the three IndexListener fields only at click time, so the adapter can replace
 * them on every bind without registering view listeners again. The holder also reacts to swipe
 * selection by dimming the card.
 */
package com.elromex.starfax.ui.sendfax;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elromex.starfax.R;
import com.elromex.starfax.ui.imaging.IndexListener;
import com.elromex.starfax.ui.sendfax.touch.SwipeStateListener;

public class FaxPreviewHolder extends RecyclerView.ViewHolder implements SwipeStateListener {
  public final ImageView thumbnail;
  private final TextView label;
  private final ProgressBar progress;
  /**
   * Package-private so the click listener classes can read these fields directly; a null field
   * means a click on that view does nothing.
   */
  IndexListener deleteListener;
  IndexListener retakeListener;
  IndexListener previewListener;

  public FaxPreviewHolder(View view) {
    super(view);
    RelativeLayout layout = (RelativeLayout) view;
    final Resources resources = view.getResources();
    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
    int screenWidth = displayMetrics.widthPixels;
    ViewGroup.LayoutParams params = layout.getLayoutParams();
    // Card width is the screen width minus four times the left padding; for example, a 1080 px
    // screen with 20 px padding gives a 1000 px card.
    params.width = screenWidth - layout.getPaddingLeft() * 4;
    TextView delete = (TextView) layout.findViewById(R.id.delete);
    delete.setOnClickListener(DeleteButtonClickListener.create(this));
    // The retake view doubles as the label that setLabel changes, so its text names the retake or
    // reselect action chosen by the adapter's mode.
    label = (TextView) layout.findViewById(R.id.retake);
    label.setOnClickListener(RetakeButtonClickListener.create(this));
    thumbnail = (ImageView) layout.findViewById(R.id.faxPreview);
    thumbnail.setOnClickListener(ThumbnailClickListener.create(this));
    progress = (ProgressBar) layout.findViewById(R.id.progressBar);
  }

  public void setDeleteListener(IndexListener deleteListener) {
    this.deleteListener = deleteListener;
  }

  public void setRetakeListener(IndexListener retakeListener) {
    this.retakeListener = retakeListener;
  }

  public void setPreviewListener(IndexListener previewListener) {
    this.previewListener = previewListener;
  }

  public void setLabel(String label) {
    this.label.setText(label);
  }

  public void setProgressVisible(boolean visible) {
    progress.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onSelected() {
    // The card is drawn at half opacity while the swipe helper reports it as selected.
    itemView.setAlpha(0.5f);
  }

  @Override
  public void onReleased() {
  }
}
