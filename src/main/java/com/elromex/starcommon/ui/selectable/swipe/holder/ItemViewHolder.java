package com.elromex.starcommon.ui.selectable.swipe.holder;

import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

/**
 * Row of a SelectableAdapter: a container that slides left over a hidden button and can be dragged
 * by its handle.
 */
public abstract class ItemViewHolder extends AbstractDraggableSwipeableItemViewHolder {

    /**
     * Subclasses also supply getSwipeableContainerView, the view the swipe manager slides.
     */
    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The view a drag may start from.
     */
    public abstract View getDragHandleView();
}
