/*
 * Binds Extension rows from the inherited cursor into swipeable ExtensionViewHolders, each titled
 * with the display name of the User found by the extension's user id. Every holder gets four small
 * callback objects that send taps, clicks, call requests and check events back into this adapter
 * by position. Checked rows are kept as a set of positions that binding, tapping and the count
 * listener share, and any change of selection mode clears it. The contact lookup is only created
 * when the adapter attaches to a RecyclerView, so binding relies on that attachment happening
 * first.
 */
package com.elromex.starcommon.ui.selectable.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elromex.starcommon.R;
import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.models.Extension;
import com.elromex.starcommon.models.User;
import com.elromex.starcommon.ui.pager.ValueCallback;
import com.elromex.starcommon.ui.selectable.swipe.holder.ExtensionViewHolder;
import com.elromex.starcommon.utils.LogExporter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExtensionListAdapter extends SelectableAdapter<ExtensionViewHolder, Extension> {

    /**
     * Holds adapter positions of checked rows; onBindViewHolder and onItemTapped both look them up
     * by position.
     */
    private final Set<Integer> selectedIds = new HashSet<>();
    private ValueListener<Integer> countListener;
    private ValueCallback<Integer> callListener;
    private ContactsDatabase contactLookup;

    public ExtensionListAdapter() {
        super();
        // Stable ids from getItemId are what the base class stores in openItemId and finds again
        // with findViewHolderForItemId.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return getCursor().get(position).getId();
    }

    @Override
    public ExtensionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.favorite_user_list_item, parent, false);

        final ExtensionViewHolder holder = new ExtensionViewHolder(view);
        holder.setTapListener(ExtensionToggleListener.create(this));
        holder.setClickListener(ExtensionClickListener.create(this));
        holder.setCallListener(ExtensionCallListener.create(this));
        holder.setCheckListener(ExtensionCheckListener.create(this));

        // The row may slide left by exactly the hidden button width, negative because the slide is
        // leftward; with proportional mode off the amount is taken in pixels. For example, a width
        // of 72 pixels gives a maximum of -72.
        int hiddenWidth = parent.getContext().getResources()
                .getDimensionPixelSize(R.dimen.hide_button_width);
        holder.setProportionalSwipeAmountModeEnabled(false);
        holder.setMaxLeftSwipeAmount(-hiddenWidth);

        return holder;
    }

    @Override
    public void onBindViewHolder(ExtensionViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        Extension extension = getCursor().get(position);
        // contactLookup is only set in onAttachedToRecyclerView, so this line needs the adapter to
        // be attached.
        User user = contactLookup.getUserById(extension.getUserId());

        String nameDisplay = LogExporter.getUserDisplayName(user);

        // Joins the caller id and the extension, so caller id "Desk" with extension 204 reads
        // "Desk - 204".
        holder.setSubtitle(extension.getCallerId() + " - " + extension.getExtension());
        holder.setTitle(nameDisplay);
        holder.setSwipeEnabled(isSwipeEnabled());
        holder.setSelectionMode(isSelectionMode());
        // The checked state is looked up by this row's position, not by its item id.
        holder.setChecked(selectedIds.contains(position));
    }

    public List<Integer> getSelectedIds() {
        // Returns a copy, so callers cannot change the selection through it; the order is the
        // HashSet's iteration order, not ascending position.
        return new ArrayList<>(selectedIds);
    }

    /**
     * Duplicates collapse in the set, so the reported count is the set size: {1, 3} plus [3, 5]
     * reports 3. Every row is then rebound to show the new checks.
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
        // Entering and leaving selection mode both drop the old selection. Drag, and with it the
        // left swipe, is allowed only outside selection mode.
        selectedIds.clear();
        setDragEnabled(!selectionMode);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A new ContactsDatabase is built from the RecyclerView's context on each attach.
        this.contactLookup = new ContactsDatabase(recyclerView.getContext());
    }

    public void setCallListener(ValueCallback<Integer> callListener) {
        this.callListener = callListener;
    }

    /**
     * While any row is swiped open, a tap only closes that row, even when the tap lands on a
     * different row. Otherwise, in selection mode the position is toggled and the count listener
     * hears the new size; outside it, the tapped Extension goes to the tap listener.
     */
    void onItemTapped(int position) {
        if (getOpenItemId() != RecyclerView.NO_ID) {
            closeOpenItem();

        } else if (position != RecyclerView.NO_POSITION) {
            if (isSelectionMode()) {
                // add returns false when the position is already present, so a second tap on the
                // same row removes it.
                if (!selectedIds.add(position)) selectedIds.remove(position);
                if (countListener != null) countListener.onValueChanged(selectedIds.size());
                notifyItemChanged(position);

            } else if (tapListener != null) {
                tapListener.accept(getCursor().get(position));
            }
        }
    }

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
            notifyItemRemoved(position);
        }
    }

    /**
     * Call requests are ignored in selection mode. The listener receives the extension's user id
     * rather than the position.
     */
    final void onCallRequested(int position) {
        if (position != RecyclerView.NO_POSITION &&
                !isSelectionMode()) {

            if (callListener != null) {
                Extension extension = getCursor().get(position);
                callListener.accept(extension.getUserId());
            }
        }
    }

}
