package com.elromex.starcommon.ui.selectable.swipe.holder;

import android.view.View;

import com.elromex.starcommon.R;
import com.elromex.starcommon.ui.pager.ValueCallback;

/**
 * Row of an extension: a user row with a call button, which hands the row's adapter position to
 * its listener.
 */
public class ExtensionViewHolder extends UserViewHolder {
    private final View callButton;
    private ValueCallback<Integer> callListener;

    public ExtensionViewHolder(View itemView) {
        super(itemView);
        callButton = itemView.findViewById(R.id.callButton);
        // Only this row type shows the call button; like the other row actions it reports the
        // adapter position.
        callButton.setVisibility(View.VISIBLE);
        callButton.setOnClickListener(v -> dispatch(callListener));
    }

    public void setCallListener(ValueCallback<Integer> callListener) {
        this.callListener = callListener;
    }
}
