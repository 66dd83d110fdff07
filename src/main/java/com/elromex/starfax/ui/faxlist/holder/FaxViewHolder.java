/*
 * Base holder for fax list rows. It finds the page count, user name, fax number and date text
 * views and fills them. It also keeps a selection-mode flag and a selection listener, which the
 * subclasses' click handlers read. Subclasses decide how the checked state, the card state and the
 * date label appear.
 */
package com.elromex.starfax.ui.faxlist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elromex.starfax.R;
import com.elromex.starfax.ui.imaging.ResultListener;

public abstract class FaxViewHolder extends RecyclerView.ViewHolder {
    protected final TextView pageCountView;
    protected final TextView usernameView;
    protected final TextView faxNumberView;
    protected final TextView faxDateView;
    /**
     * Takes the adapter position and the new checked state; subclass click handlers call it only
     * while selection mode is on.
     */
    protected ResultListener<Integer> selectionListener;
    /**
     * False by default, so taps do not toggle selection until setSelectionMode(true) is called.
     */
    private boolean selectionMode;

    public FaxViewHolder(View view) {
        super(view);
        pageCountView = (TextView) view.findViewById(R.id.pageCount);
        usernameView = (TextView) view.findViewById(R.id.username);
        faxNumberView = (TextView) view.findViewById(R.id.faxNumber);
        faxDateView = (TextView) view.findViewById(R.id.faxDate);
    }

    public void setPageCount(int count) {
        // The count is turned into a string because setText(int) would treat the number as a
        // string resource id.
        pageCountView.setText(String.valueOf(count));
    }

    public void setUsername(String name) {
        usernameView.setText(name);
    }

    public void setFaxNumber(String number) {
        faxNumberView.setText(number);
    }

    public void setFaxDate(String date) {
        faxDateView.setText(date);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;

    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionListener(ResultListener<Integer> listener) {
        selectionListener = listener;
    }

    /**
     * SelectableFaxViewHolder maps each state to its own background, and PlainFaxViewHolder
     * ignores them.
     */
    public enum CardState {
        NORMAL,
        UNSENT,
        ERROR
    }
    public abstract void setState(CardState state);
    public abstract void setDateLabel(String label);
    public abstract void setChecked(boolean checked);
}
