package com.elromex.starcommon.ui.contacts;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elromex.starcommon.R;
import com.elromex.starcommon.ui.pager.ValueCallback;
import com.elromex.starcommon.utils.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

/**
 * Shows the ContactSections rows; a tap runs the row's action. While editing, a location can be
 * dragged by its handle within the locations to reorder it, or swiped left to hide it, and taps
 * run nothing.
 */
public class ContactSectionAdapter extends RecyclerView.Adapter<ContactSectionAdapter.SectionHolder>
        implements DraggableItemAdapter<ContactSectionAdapter.SectionHolder>, SwipeableItemAdapter<ContactSectionAdapter.SectionHolder>
{
    /**
     * Receives the new place of a dragged location: its id and its old and new index among the
     * locations.
     */
    public interface ValueChangeListener
    {
        /**
         * from and to are indexes among the locations only, not adapter positions: the first
         * location is 0.
         */
        void onValuesChanged(int id, int from, int to);
    }

    private ContactSections sections;
    private boolean editing;
    private ValueCallback<Integer> idCallback;
    private ValueChangeListener valueListener;

    public ContactSectionAdapter()
    {
        // Stable ids are required by the drag and swipe managers that wrap this adapter.
        setHasStableIds(true);
    }

    /**
     * Sets the callback that gets the Integer id of a location hidden by a swipe.
     */
    public void setIdCallback(ValueCallback<Integer> idCallback)
    {
        this.idCallback = idCallback;
    }

    public void setValueListener(ValueChangeListener valueListener)
    {
        this.valueListener = valueListener;
    }

    /**
     * Null leaves the list empty. Call refresh to show the new rows.
     */
    public void setSections(ContactSections sections)
    {
        // The old sections are replaced, not merged; rows already shown keep their data until
        // refresh.
        this.sections = sections;
    }

    public void refresh()
    {
        notifyDataSetChanged();
    }

    public boolean isEditing()
    {
        return editing;
    }

    public void setEditing(boolean editing)
    {
        this.editing = editing;
        // Rebinds every row, so the drag handles show or hide.
        notifyDataSetChanged();
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact_section, parent, false);
        final SectionHolder holder = new SectionHolder(view);
        // Set once per holder; the position is read at tap time, so it follows moves and removals
        // and is NO_POSITION while the row is being removed.
        holder.containerView.setOnClickListener(v -> onRowClicked(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, int position)
    {
        // Only called for positions below getItemCount, so sections is not null here.
        ContactSections.Section section = sections.get(position);
        holder.titleView.setText(section.title);
        holder.iconView.setImageDrawable(section.icon);
        holder.dragHandleView.setVisibility(editing && section.type == ContactSections.TYPE_LOCATION ? View.VISIBLE : View.GONE);
        // Rows are shown closed; a swiped location is removed, so none stays open.
        holder.setSwipeItemHorizontalSlideAmount(0f);
    }

    @Override
    public int getItemViewType(int position)
    {
        // The view type is the section type, 0, 1 or 2; every type uses the same row layout.
        return sections.get(position).type;
    }

    @Override
    public long getItemId(int position)
    {
        // Set at build time and kept when a row moves, so RecyclerView keeps tracking the same row
        // across drags and removals.
        return sections.get(position).itemId;
    }

    @Override
    public int getItemCount()
    {
        return sections != null ? sections.getCount() : 0;
    }

    final void onRowClicked(int position)
    {
        // Taps do nothing while editing, so a drag or swipe never also runs the row's action.
        if(editing || position == RecyclerView.NO_POSITION)
        {
            return;
        }

        Runnable action = sections.get(position).action;
        if(action != null)
        {
            action.run();
        }
    }

    private boolean isEditableLocation(int position)
    {
        // The bounds and null checks let it answer false for a position that is no longer in the
        // list.
        return editing && sections != null && position >= 0 && position < sections.getCount()
                && sections.get(position).type == ContactSections.TYPE_LOCATION;
    }

    @Override
    public boolean onCheckCanStartDrag(SectionHolder holder, int position, int x, int y)
    {
        if(!isEditableLocation(position))
        {
            return false;
        }

        // The touch point is moved into the container's frame, including its translation.
        View containerView = holder.containerView;
        // Example: container left 16 and translationX 10.4 give an offset of 16 + (int)10.9 = 26,
        // so a touch at x 40 is tested at 14.
        return ViewUtils.isPointInView(holder.dragHandleView,
                x - (containerView.getLeft() + (int)(ViewCompat.getTranslationX(containerView) + 0.5f)),
                y - (containerView.getTop() + (int)(ViewCompat.getTranslationY(containerView) + 0.5f)));
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(SectionHolder holder, int position)
    {
        // Locations move only among themselves.
        return new ItemDraggableRange(sections.getFirstLocationPosition(), sections.getLastLocationPosition());
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition)
    {
        // A drop at the same place changes nothing and tells the listener nothing.
        if(fromPosition == toPosition)
        {
            return;
        }

        // Example: items at 0 and 1, locations at 2 to 5; a move from 4 to 2 is reported as 2 to
        // 0.
        int firstLocation = sections.getFirstLocationPosition();
        // Taken before the move, so the id is that of the dragged row.
        ContactSections.Section section = sections.get(fromPosition);
        sections.move(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        if(valueListener != null)
        {
            valueListener.onValuesChanged(section.id, fromPosition - firstLocation, toPosition - firstLocation);
        }
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition)
    {
        // The draggable range alone keeps locations together, so every drop inside it is allowed.
        return true;
    }

    @Override
    public int onGetSwipeReactionType(SectionHolder holder, int position, int x, int y)
    {
        return isEditableLocation(position) ? SwipeableItemConstants.REACTION_CAN_SWIPE_LEFT : SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
    }

    @Override
    public void onSetSwipeBackground(SectionHolder holder, int position, int type)
    {
        // The "Hide" label behind the row is part of the row layout.
    }

    @Override
    public SwipeResultAction onSwipeItem(SectionHolder holder, final int position, int result)
    {
        if(result == SwipeableItemConstants.RESULT_SWIPED_LEFT && isEditableLocation(position))
        {
            return new SwipeResultActionRemoveItem()
            {
                @Override
                protected void onPerformAction()
                {
                    // The row leaves the list before notifyItemRemoved, so the count RecyclerView
                    // then reads already matches; the id goes out last.
                    super.onPerformAction();
                    ContactSections.Section section = sections.remove(position);
                    notifyItemRemoved(position);

                    if(idCallback != null)
                    {
                        // Location rows carry their location id, so the callback gets the id of
                        // the hidden location.
                        idCallback.accept(section.id);
                    }
                }
            };
        }

        // Any other result, or a row that is no longer an editable location, slides back
        // unchanged.
        return new SwipeResultActionDefault();
    }

    /**
     * Row holder; the container slides over the "Hide" label when swiped.
     */
    public static class SectionHolder extends AbstractDraggableSwipeableItemViewHolder
    {
        final View containerView;
        final ImageView iconView;
        final TextView titleView;
        final View dragHandleView;

        SectionHolder(View itemView)
        {
            super(itemView);
            containerView = itemView.findViewById(R.id.container);
            iconView = (ImageView)itemView.findViewById(R.id.icon);
            titleView = (TextView)itemView.findViewById(R.id.title);
            dragHandleView = itemView.findViewById(R.id.dragHandle);
        }

        @Override
        public View getSwipeableContainerView()
        {
            return containerView;
        }
    }
}
