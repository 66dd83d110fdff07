/*
 * Image view whose drawable state also carries one attribute for a user's availability, so a
 * state-list drawable can show unknown, available or unavailable. setUserStatus stores the status,
 * then re-applies the image state last passed to setImageState. That refreshes drawable state, and
 * onCreateDrawableState merges the status attribute in. The stored image state and merge flag keep
 * a caller's own state through status changes.
 */
package com.elromex.starcommon.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elromex.starcommon.R;
import com.elromex.starcommon.fonticon.FontIconImageView;

import java.util.Arrays;

public class UserStatusIcon extends FontIconImageView {

    /**
     * One attribute per set, matching the single extra slot onCreateDrawableState reserves.
     */
    private static final int[] unknownStateSet = {R.attr.state_unknown};
    private static final int[] availableStateSet = {R.attr.state_available};
    private static final int[] unavailableStateSet = {R.attr.state_unavailable};

    /**
     * null means no availability attribute is added.
     */
    private UserStatus userStatus;
    private int[] imageState = null;
    private boolean imageStateMerge = false;

    public enum UserStatus {
        UNKNOWN,
        AVAILABLE,
        UNAVAILABLE
    }

    public UserStatusIcon(Context context) {
        this(context, null);
    }

    public UserStatusIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserStatusIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is asked for so the status attribute fits. An image state set without
        // merge comes back as the caller's own array with no spare slot, so the states are copied
        // into an array one slot longer.
        final int[] baseStates = super.onCreateDrawableState(extraSpace + 1);
        final int[] drawableStates = Arrays.copyOf(baseStates, baseStates.length + 1);

        // With no status the reserved slot stays zero, which drawable state arrays treat as empty.
        if (userStatus != null) {
            int[] userStatusStateSet = null;
            switch (userStatus) {
                case UNKNOWN:
                    userStatusStateSet = unknownStateSet;
                    break;
                case AVAILABLE:
                    userStatusStateSet = availableStateSet;
                    break;
                case UNAVAILABLE:
                    userStatusStateSet = unavailableStateSet;
                    break;
            }

            mergeDrawableStates(drawableStates, userStatusStateSet);
        }

        return drawableStates;
    }

    @Override
    public void setImageState(final int[] state, final boolean merge) {
        this.imageState = state;
        this.imageStateMerge = merge;

        // Stored before the call so setUserStatus can re-apply the same state.
        super.setImageState(this.imageState, this.imageStateMerge);
    }

    public void setUserStatus(final UserStatus userStatus) {
        this.userStatus = userStatus;

        // Re-applying the image state triggers a drawable state refresh that picks up the new
        // status.
        super.setImageState(imageState, imageStateMerge);

        invalidate();
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }
}
