/*
 * Shows the session's captured pictures as a strip of rotated, center-cropped thumbnails. It keeps
 * them in an in-memory list that the camera side fills through addPicture, setPicture and
 * markSaved. A tap on an item goes through PreviewClickListener to onPictureClicked, which maps
 * the view to its position and reports the picture to the registered listener. The adapter
 * remembers the RecyclerView it is attached to, because scrolling and click lookup need it.
 */
package com.elromex.starfax.ui.camera;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elromex.starfax.R;

import java.util.ArrayList;
import java.util.List;

public class PicturePreviewAdapter extends RecyclerView.Adapter {
    private OnPictureSelectedListener listener;

    private RecyclerView recyclerView;
    /**
     * List order is the display order, so positions given to notify calls and listeners index
     * straight into this list.
     */
    private final List<PictureInfo> pictures = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPictureViewHolder(parent, viewType);
    }

    public PictureViewHolder createPictureViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_preview_item, parent, false);
        // One shared-style listener is set per created view; the position is looked up at click
        // time, so recycled views report their current item.
        v.setOnClickListener(PreviewClickListener.create(this));

        PictureViewHolder vh = new PictureViewHolder(v);
        ImageView content = vh.imageView;
        content.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPictureViewHolder((PictureViewHolder) holder, position);
    }

    public void bindPictureViewHolder(PictureViewHolder holder, int position) {
        PictureInfo pictureInfo = pictures.get(position);
        Bitmap preview = pictureInfo.preview;

        holder.imageView.setImageBitmap(preview);
        // The bitmap is stored unrotated and is turned in the view by the picture's orientation
        // angle.
        holder.imageView.setRotation(pictureInfo.orientation);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept only while attached; it is reset to null on detach.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    /**
     * Requires the adapter to be attached, because it scrolls the attached RecyclerView to reveal
     * the new last item.
     */
    public void addPicture(PictureInfo pictureInfo) {
        pictures.add(pictureInfo);
        int position = pictures.size() - 1;
        notifyItemInserted(position);
        recyclerView.scrollToPosition(position);
    }

    public void setPicture(int position, PictureInfo pictureInfo) {
        // A position equal to the size appends. A larger one makes ArrayList.add throw
        // IndexOutOfBoundsException. A smaller one replaces the item in place.
        if (position >= pictures.size()) {
            pictures.add(position, pictureInfo);
            notifyItemInserted(position);
        }
        else {
            pictures.set(position, pictureInfo);
            notifyItemChanged(position);
        }
    }

    /**
     * Marks only the first picture whose path equals the given one, then stops. Every stored
     * picture must have a non-null path, since equals is called on it.
     */
    public void markSaved(String path) {
        for (int i = 0; i < pictures.size(); i++) {
            PictureInfo pictureInfo = pictures.get(i);
            if (pictureInfo.path.equals(path)) {
                pictureInfo.isPictureSaved = true;
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setListener(OnPictureSelectedListener listener) {
        this.listener = listener;
    }

    void onPictureClicked(View v) {
        // getChildAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the view is not bound
        // to a current item, for example during a layout change; such clicks are ignored.
        int position = recyclerView.getChildAdapterPosition(v);
        if (position != -1 && listener != null) {
            listener.onPictureSelected(position, pictures.get(position));
        }
    }
}
