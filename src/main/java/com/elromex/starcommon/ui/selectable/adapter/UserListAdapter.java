/*
 * Binds User rows from the inherited cursor into swipeable UserViewHolders, titled with each
 * user's display name and subtitled with the status message. Three callback objects send taps,
 * check events and clicks from each holder back into this adapter by position. Checked rows are
 * kept as a set of positions that binding and tapping both read, and the count listener hears its
 * size. Any change of selection mode clears the set, and dragging is turned off while selecting.
 */
package com.elromex.starcommon.ui.selectable.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elromex.starcommon.R;
import com.elromex.starcommon.models.User;
import com.elromex.starcommon.ui.selectable.swipe.holder.UserViewHolder;
import com.elromex.starcommon.utils.LogExporter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserListAdapter extends SelectableAdapter<UserViewHolder, User> {

    /**
     * Holds adapter positions of checked rows, matched by position when binding and tapping.
     */
    private final Set<Integer> selectedIds = new HashSet<>();
    private ValueListener<Integer> countListener;

    public UserListAdapter() {
        super();
        // Stable ids let the base class track the open row by item id through rebinds.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return getCursor().get(position).getId();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.favorite_user_list_item, parent, false);

        final UserViewHolder holder = new UserViewHolder(view);
        holder.setTapListener(UserToggleListener.create(this));
        holder.setCheckListener(UserCheckListener.create(this));
        holder.setClickListener(UserClickListener.create(this));

        int hiddenWidth = parent.getContext().getResources()
                .getDimensionPixelSize(R.dimen.hide_button_width);
        // Allows a leftward slide of exactly the hidden button width in pixels, so a 72-pixel
        // width gives -72.
        holder.setProportionalSwipeAmountModeEnabled(false);
        holder.setMaxLeftSwipeAmount(-hiddenWidth);

        return holder;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        User user = getCursor().get(position);
        String nameDisplay = LogExporter.getUserDisplayName(user);

        holder.setSubtitle(user.getStatusMessage());
        holder.setTitle(nameDisplay);
        holder.setSwipeEnabled(isSwipeEnabled());
        holder.setSelectionMode(isSelectionMode());
        // The checked state comes from this row's position in the selection set.
        holder.setChecked(selectedIds.contains(position));
    }

    public List<Integer> getSelectedIds() {
        // Returns a copy whose order follows the HashSet's iteration, not the positions.
        return new ArrayList<>(selectedIds);
    }

    /**
     * Duplicates collapse, so {2} plus [2, 4] reports a count of 2 before every row is rebound.
     */
    public void addSelectedIds(List<Integer> selection) {
        selectedIds.addAll(selection);
        if (countListener != null) {
            countListener.onValueChanged(selectedIds.size());
        }
        notifyDataSetChanged();
    }

    public void setCountListener(ValueListener<Integer> countListener) {
        this.countListener = countListener;
    }

    @Override
    protected void onSelectionModeChanged(boolean selectionMode) {
        super.onSelectionModeChanged(selectionMode);
        // Entering and leaving selection mode both clear the selection; drag and the left swipe
        // are allowed only outside selection mode.
        selectedIds.clear();
        setDragEnabled(!selectionMode);
    }

    /**
     * An open swiped row swallows the tap and is closed. Otherwise, selection mode toggles the
     * position and reports the new count, and outside it the User goes to the tap listener.
     */
    void onItemTapped(int position) {
        if (getOpenItemId() != RecyclerView.NO_ID) {
            closeOpenItem();

        } else if (position != RecyclerView.NO_POSITION) {
            if (isSelectionMode()) {
                // A failed add means the position was already checked, so it is removed instead.
                if (!selectedIds.add(position)) selectedIds.remove(position);
                if (countListener != null) countListener.onValueChanged(selectedIds.size());
                notifyItemChanged(position);

            } else if (tapListener != null) {
                tapListener.accept(getCursor().get(position));
            }
        }
    }

    /**
     * The position is passed on unchanged; nothing happens if no checked listener is set.
     */
    final void onItemChecked(int position) {
        if (checkedListener != null) {
            checkedListener.accept(position);
        }
    }

    final void onItemClicked(int position) {
        if (position != RecyclerView.NO_POSITION) {
            if (itemClickListener != null) {
                itemClickListener.accept(getCursor().get(position));
            }
            // The removal of this position is announced even when no click listener is set.
            notifyItemRemoved(position);
        }
    }

}
