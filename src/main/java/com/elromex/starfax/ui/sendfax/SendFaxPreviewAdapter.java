/*
 * RecyclerView adapter over the session's page list. It inflates one card per page and shows the
 * processed or original image through Glide, or a spinner while neither is ready. Retake and
 * preview listeners go straight to each holder on bind; delete goes through ItemClickBridge back
 * to dispatchClick, so the adapter's current delete listener is the one used at click time. The
 * outline and badge transformation is built when the adapter is attached to a RecyclerView and
 * reused for every image load. getItemCount reports zero until setFaxes supplies a list.
 */
package com.elromex.starfax.ui.sendfax;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.elromex.starfax.R;
import com.elromex.starfax.ui.image.ImagePath;
import com.elromex.starfax.ui.imaging.IndexListener;
import com.elromex.starfax.ui.sendfax.touch.OnItemMoveListener;
import com.elromex.starfax.ui.widget.CardOutlineDecoration;

import java.util.Collections;
import java.util.List;

import org.slf4j.LoggerFactory;

public class SendFaxPreviewAdapter extends RecyclerView.Adapter
    implements OnItemMoveListener {

  private static final org.slf4j.Logger log = LoggerFactory.getLogger(SendFaxPreviewAdapter.class);

  private IndexListener retakeListener;
  private IndexListener previewListener;
  private IndexListener deleteListener;
  private List<ImagePath> faxes;
  /**
   * Same value as the fragment's source type: 1 labels the card's action as retake, 0 as reselect,
   * and any other value leaves the inflated label unchanged.
   */
  private int mode;

  private RecyclerView recyclerView;
  /**
   * Null until onAttachedToRecyclerView; applied as the Glide transformation on every thumbnail
   * load.
   */
  private CardOutlineDecoration badgeDrawable;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because every holder comes from createPreviewHolder.
    bindPreview((FaxPreviewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createPreviewHolder(parent, viewType);
  }

  public FaxPreviewHolder createPreviewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_fax_preview, parent, false);
    FaxPreviewHolder holder = new FaxPreviewHolder(view);
    if (mode == 1) {
      holder.setLabel(parent.getResources().getString(R.string.btn_retake));
    } else if (mode == 0) {
      holder.setLabel(parent.getResources().getString(R.string.btn_reselect));
    }
    return holder;
  }

  /**
   * The holder's delete slot routes to deleteListener through the bridge.
   */
  public void bindPreview(final FaxPreviewHolder holder, int position) {
    // Holders are reused across positions, so all three listeners are set again on every bind.
    holder.setDeleteListener(ItemClickBridge.create(this));
    holder.setRetakeListener(retakeListener);
    holder.setPreviewListener(previewListener);
    ImagePath path = faxes.get(position);
    // An image loads only once the original is saved and either the original is chosen or a
    // processed file exists. For example, a saved original with useOriginal false and no processed
    // path still shows the spinner.
    if (path.isOriginalSaved && (path.useOriginal || path.pathToProcessed != null)) {

      Glide.with(holder.itemView.getContext())
          .load(path.useOriginal ? path.pathToOriginal : path.pathToProcessed)
          .dontAnimate()
          .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
          .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[] { badgeDrawable })
          .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                boolean isFirstResource) {
              // Returning false leaves the failure to Glide's default handling; the spinner stays
              // visible because only onResourceReady hides it.
              log.error("", e);
              return false;
            }

            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model,
                com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
              // The spinner is hidden once the image arrives, and returning false lets Glide set
              // the image into the thumbnail.
              holder.setProgressVisible(false);
              return false;
            }
          })
          .into(holder.thumbnail);

    } else {
      // The recycled holder's old image is cleared before the spinner is shown.
      holder.thumbnail.setImageBitmap(null);
      holder.setProgressVisible(true);
    }
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    this.recyclerView = recyclerView;
    Context context = recyclerView.getContext();
    badgeDrawable = new CardOutlineDecoration(context);
    badgeDrawable.setIcon(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.search_plus));
    // Sizes are given in dp and converted for this screen: 8 dp corners, a 1 dp stroke, an 8 dp
    // badge margin at the right and bottom, and a quarter of that as right padding. At density 3.0
    // these are 24, 3, 24 and 6 px.
    float cornerRadius = TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
    badgeDrawable.setCornerRadius(cornerRadius);
    float strokeWidth = TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
    badgeDrawable.setStrokeWidth(strokeWidth);
    int badgeSize = Math.round(TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()));
    badgeDrawable.setIconMargins(0, 0, badgeSize, badgeSize);
    badgeDrawable.setIconPadding(0, 0, badgeSize / 4, 0);
  }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
    this.recyclerView = null;
  }

  @Override
  public int getItemCount() {
    return faxes != null ? faxes.size() : 0;
  }

  @Override
  public boolean onItemMove(int fromPosition, int toPosition) {
    // Each move the drag helper reports swaps the two pages in the shared list, so the session's
    // page order changes with it.
    Collections.swap(faxes, fromPosition, toPosition);
    notifyItemMoved(fromPosition, toPosition);
    return true;
  }

  public void setRetakeListener(IndexListener retakeListener) {
    this.retakeListener = retakeListener;
  }

  public void setPreviewListener(IndexListener previewListener) {
    this.previewListener = previewListener;
  }

  public void setDeleteListener(IndexListener listener) {
    this.deleteListener = listener;
  }

  public void setFaxes(List<ImagePath> faxes) {
    this.faxes = faxes;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setFaxAt(ImagePath path, int position) {
    // The list is the session store, so the replacement is made in the session itself before the
    // card is rebound.
    faxes.set(position, path);
    notifyItemChanged(position);
  }

  final void dispatchClick(int position) {
    // With no delete listener set, the click is ignored.
    if (this.deleteListener != null) {
      this.deleteListener.onIndexChanged(position);
    }
  }
}
