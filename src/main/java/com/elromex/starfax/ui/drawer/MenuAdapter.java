/*
 * Feeds MenuItem entries into a RecyclerView and tracks one highlighted row. Each row holder gets
 * a MenuItemClickListener that sends taps back to onItemClick. That method maps the tapped view to
 * its adapter position and runs selectPosition, which moves the highlight and reports the index to
 * the IndexListener. The attached RecyclerView is kept between the attach and detach callbacks
 * because binding uses it for a context and click handling uses it to look up positions.
 */
package com.elromex.starfax.ui.drawer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elromex.starcommon.fonticon.FontIconDrawable;
import com.elromex.starfax.R;
import com.elromex.starfax.ui.imaging.IndexListener;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {
    private List<MenuItem> items = new ArrayList<>();
    /**
     * NO_POSITION means no row is highlighted; each row compares its own position against this
     * value when it is bound.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private IndexListener listener;
    private RecyclerView recyclerView;

    public MenuItemViewHolder createMenuItemHolder(ViewGroup parent, int type) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_item, parent, false);
        final MenuItemViewHolder holder = new MenuItemViewHolder(view);
        holder.setClickListener(MenuItemClickListener.create(this));
        return holder;
    }

    public void bindItem(MenuItemViewHolder holder, int position) {
        final MenuItem item = items.get(position);
        final FontIconDrawable icon =
                FontIconDrawable.create(recyclerView.getContext(), item.getIconCode());
        holder.setTitle(item.getTitle());
        holder.setIcon(icon);
        // With selectedPosition 2, only the row bound at position 2 is marked selected and every
        // other bound row is cleared.
        holder.setSelected(position == selectedPosition);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MenuItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createMenuItemHolder(parent, type);
    }

    public void setListener(IndexListener listener) {
        this.listener = listener;
    }

    public void setItems(List<MenuItem> items) {
        // The list is stored as given, so getItems returns this same instance.
        this.items = items;
    }

    public List<MenuItem> getItems() {
        return items;
    }

    public void selectPosition(int position) {
        // The previous index is kept so its row can be redrawn without the highlight; moving from
        // 1 to 3 refreshes row 3 and then row 1.
        final int old = selectedPosition;
        if (position != RecyclerView.NO_POSITION) {
            // disabled items leave the current selection in place
            if (items.get(position).isEnabled()) {
                selectedPosition = position;
                notifyItemChanged(position);
            }
        } else {
            selectedPosition = RecyclerView.NO_POSITION;
        }
        notifyItemChanged(old);
        // The requested position is reported even when the item was disabled and the highlight did
        // not move.
        listener.onIndexChanged(position);
    }

    void onItemClick(View view) {
        // RecyclerView returns NO_POSITION here for a view whose row is being removed or not yet
        // laid out, so such taps select nothing.
        final int adapterPosition = recyclerView.getChildAdapterPosition(view);
        if (adapterPosition != RecyclerView.NO_POSITION) {
            selectPosition(adapterPosition);
        }
    }
}
