/*
 * Wraps one menu row whose root view is itself a TextView, showing the title, a leading icon and
 * the selected state. The view's click handler is set once in the constructor, and it reads
 * clickListener on every tap.
 */
package com.elromex.starfax.ui.drawer;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class MenuItemViewHolder extends RecyclerView.ViewHolder {
    private TextView label;
    /**
     * Set by MenuAdapter when the holder is created; package visible so MenuItemClickDelegate can
     * read it.
     */
    View.OnClickListener clickListener;

    public MenuItemViewHolder(View view) {
        super(view);
        // The root of the row layout must be a TextView, or this cast throws.
        label = (TextView) view;
        view.setOnClickListener(MenuItemClickDelegate.create(this));
    }

    public void setSelected(boolean selected) {
        label.setSelected(selected);
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setIcon(Drawable drawable) {
        label.setCompoundDrawables(drawable, null, null, null);
    }

    public void setTitle(String title) {
        label.setText(title);
    }
}
