package com.elromex.starcommon.ui.selectable.swipe.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elromex.starcommon.R;
import com.elromex.starcommon.ui.pager.ValueCallback;

/**
 * Row of a user with a title and a subtitle. A tap on the row, a long press and a tap on the button
 * revealed by swiping the row left each hand the row's adapter position to their listener; in
 * selection mode the row shows a check box.
 */
public class UserViewHolder extends ItemViewHolder {
    private final View containerView;
    private final View dragHandleView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final CheckBox checkBox;
    private ValueCallback<Integer> tapListener;
    private ValueCallback<Integer> checkListener;
    private ValueCallback<Integer> clickListener;

    public UserViewHolder(View itemView) {
        super(itemView);
        // The layout must contain container, dragHandle, title, subtitle, checkBox and
        // hiddenButton; the setters and listeners below use each one.
        containerView = itemView.findViewById(R.id.container);
        dragHandleView = itemView.findViewById(R.id.dragHandle);
        titleView = (TextView) itemView.findViewById(R.id.title);
        subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);

        // The listener fields are read when an event happens, so listeners set after construction
        // still apply.
        containerView.setOnClickListener(v -> dispatch(tapListener));
        containerView.setOnLongClickListener(v -> {
            // Returning false when there is no listener leaves the long press unconsumed.
            if (checkListener == null) {
                return false;
            }
            dispatch(checkListener);
            return true;
        });
        // This button sits under the container and is reachable only while the row is swiped open.
        itemView.findViewById(R.id.hiddenButton).setOnClickListener(v -> dispatch(clickListener));
    }

    /**
     * Positions are read when the event happens, so recycled rows report their current one.
     */
    final void dispatch(ValueCallback<Integer> listener) {
        // NO_POSITION while the row is being removed or laid out; such events are dropped.
        int position = getAdapterPosition();
        if (listener != null && position != RecyclerView.NO_POSITION) {
            listener.accept(position);
        }
    }

    @Override
    public View getSwipeableContainerView() {
        // The swipe manager slides this view, exposing the hidden button under it.
        return containerView;
    }

    @Override
    public View getDragHandleView() {
        return dragHandleView;
    }

    /**
     * Sets the listener of taps on the row.
     */
    public void setTapListener(ValueCallback<Integer> tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * Sets the listener of long presses on the row, which select it.
     */
    public void setCheckListener(ValueCallback<Integer> checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * Sets the listener of the button revealed by swiping the row left.
     */
    public void setClickListener(ValueCallback<Integer> clickListener) {
        this.clickListener = clickListener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        // An empty subtitle hides the line, so the title is centred in the row.
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the drag handle; the adapter lets a row be dragged by it only while its drag flag is
     * set.
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        dragHandleView.setVisibility(swipeEnabled ? View.VISIBLE : View.GONE);
    }

    public void setSelectionMode(boolean selectionMode) {
        // GONE rather than INVISIBLE, so the check box takes no space outside selection mode.
        checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }
}
