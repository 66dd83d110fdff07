/*
 * Base RecyclerView adapter over an IterableCursor of models that adds selection mode, a left
 * swipe that reveals a hidden area, and drag support through the Advanced RecyclerView adapter
 * interfaces. The adapter owns its cursor: replacing it or detaching from the RecyclerView closes
 * the old one. At most one row is open at a time, tracked by its stable item id in openItemId.
 * onSwipeItem sets or clears that id, onBindViewHolder slides the matching holder open, and
 * closeOpenItem resets it. Subclasses supply the view holders and item ids, call the protected
 * listeners, and may override the hook that runs on every selection mode change.
 */
package com.elromex.starcommon.ui.selectable.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starcommon.ui.pager.ValueCallback;
import com.elromex.starcommon.ui.selectable.swipe.holder.ItemViewHolder;
import com.elromex.starcommon.utils.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;

public abstract class SelectableAdapter<VH extends ItemViewHolder, MODEL>
        extends RecyclerView.Adapter<VH>
        implements DraggableItemAdapter<VH>, SwipeableItemAdapter<VH> {

    private IterableCursor<MODEL> cursor;
    /**
     * Set only while the adapter is attached; closeOpenItem dereferences it.
     */
    private RecyclerView recyclerView;
    /**
     * NO_ID means no row is open; every check against openItemId relies on this sentinel.
     */
    private long openItemId = RecyclerView.NO_ID;
    /**
     * The protected listeners are called directly by subclasses from their per-row callbacks.
     */
    protected ValueCallback<MODEL> itemClickListener;
    private ItemMovedListener<MODEL> itemMovedListener;
    /**
     * Subclasses read this through isSwipeEnabled when binding holders; setting it rebinds every
     * row.
     */
    private boolean swipeEnabled;
    /**
     * Gates both the start of a drag and the left swipe reaction.
     */
    private boolean dragEnabled;
    private boolean selectionMode;
    protected ValueCallback<MODEL> tapListener;
    protected ValueCallback<Integer> checkedListener;
    private ValueListener<Boolean> selectionModeListener;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // The cursor is closed on detach, so reattaching needs a fresh one from setCursor.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        this.recyclerView = null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Redraws the open row after rebinding: the holder whose item id equals openItemId is
        // drawn at its full left swipe amount, and every other holder at zero.
        holder.setSwipeItemHorizontalSlideAmount(holder.getItemId() == openItemId ? holder.getMaxLeftSwipeAmount() : 0f);
    }

    @Override
    public int getItemCount() {
        // A null cursor counts as zero rows.
        return cursor != null ? cursor.getCount() : 0;
    }

    /**
     * Swaps in the new cursor before closing the old one. No change is announced here, so callers
     * refresh the list themselves.
     */
    public void setCursor(IterableCursor<MODEL> cursor) {
        IterableCursor<MODEL> oldCursor = this.cursor;
        this.cursor = cursor;
        if (oldCursor != null && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    public IterableCursor<MODEL> getCursor() {
        return cursor;
    }

    public void setTapListener(ValueCallback<MODEL> tapListener) {
        this.tapListener = tapListener;
    }

    public void setCheckedListener(ValueCallback<Integer> checkedListener) {
        this.checkedListener = checkedListener;
    }

    public void setItemMovedListener(ItemMovedListener<MODEL> itemMovedListener) {
        this.itemMovedListener = itemMovedListener;
    }

    public void setItemClickListener(ValueCallback<MODEL> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
        notifyDataSetChanged();
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
        notifyDataSetChanged();
    }

    public final boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * The listener is told first and the hook runs after it; both run even when the value is
     * unchanged.
     */
    public final void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (selectionModeListener != null) {
            selectionModeListener.onValueChanged(this.selectionMode);
        }
        onSelectionModeChanged(selectionMode);
    }

    /**
     * The default hook rebinds every row. Both subclasses call super and then add their own steps.
     */
    protected void onSelectionModeChanged(boolean selectionMode) {
        notifyDataSetChanged();
    }

    public void setSelectionModeListener(ValueListener<Boolean> selectionModeListener) {
        this.selectionModeListener = selectionModeListener;
    }

    @Override
    public int onGetSwipeReactionType(VH viewHolder, int position, int x, int y) {
        // Rows can be swiped left only while dragEnabled is set.
        return dragEnabled ? SwipeableItemConstants.REACTION_CAN_SWIPE_LEFT : SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
    }

    public long getOpenItemId() {
        return openItemId;
    }

    /**
     * Clears the id before notifying, so the rebind draws the row at zero slide. If the row has no
     * holder on screen, only the id is cleared.
     */
    public void closeOpenItem() {
        if (openItemId != RecyclerView.NO_ID) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForItemId(openItemId);
            openItemId = RecyclerView.NO_ID;
            if (viewHolder != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) notifyItemChanged(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public boolean onCheckCanStartDrag(VH viewHolder, int viewHolderPosition, int x, int y) {
        // A drag starts only when the touch lies inside the drag handle. x and y are made relative
        // to the content view by subtracting its left or top plus its translation rounded to the
        // nearest pixel. For example, left 20 and translation 10.6 give 20 + 11 = 31, so x = 50
        // becomes 19.
        if (dragEnabled) {
            View contentView = viewHolder.getSwipeableContainerView();
            return ViewUtils.isPointInView(viewHolder.getDragHandleView(),
                    x - (contentView.getLeft() + (int) (ViewCompat.getTranslationX(contentView) + 0.5f)),
                    y - (contentView.getTop() + (int) (ViewCompat.getTranslationY(contentView) + 0.5f)));
        }
        return false;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(VH viewHolder, int viewHolderPosition) {
        // Every row may be dragged across the whole range from 0 to count - 1; this needs a
        // non-null cursor.
        return new ItemDraggableRange(0, cursor.getCount() - 1);
    }

    @Override
    public SwipeResultAction onSwipeItem(final VH viewHolder, final int viewHolderRecyclerViewPosition, int result) {
        // A holder without a position gets no result action.
        if (viewHolderRecyclerViewPosition == RecyclerView.NO_POSITION) {
            return null;
        }

        if (result != SwipeableItemConstants.RESULT_SWIPED_LEFT) {
            return new SwipeResultActionDefault() {

                @Override
                protected void onPerformAction() {
                    super.onPerformAction();
                    // Any result but a swipe to the left closes the row, so no row is left marked
                    // open.
                    if (openItemId != RecyclerView.NO_ID) openItemId = RecyclerView.NO_ID;
                }
            };
        }

        return new SwipeResultActionMoveToSwipedDirection() {

            @Override
            protected void onPerformAction() {
                super.onPerformAction();
                long openItem = viewHolder.getItemId();
                // A swipe to the left makes this row the only open one, replacing any earlier
                // open id.
                if (openItemId != openItem) openItemId = openItem;
            }
        };
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // The listener gets the model at the source position before the move is announced.
        if (itemMovedListener != null) itemMovedListener.onItemMoved(cursor.get(fromPosition), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean onCheckCanDrop(int fromPosition, int toPosition) {
        return false;
    }

    @Override
    public void onSetSwipeBackground(VH viewHolder, int recyclerViewPosition, int direction) {
        // do nothing.
    }

    /**
     * Reports a moved model together with its old and new positions.
     */
    public interface ItemMovedListener<T> {
        void onItemMoved(T object, int fromPosition, int toPosition);
    }

    /**
     * A one-value change callback, used here for selection counts and for selection mode.
     */
    public interface ValueListener<T> {
        void onValueChanged(T object);
    }
}
