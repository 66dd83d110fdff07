/*
 * Image view whose drawable state also carries one attribute for an extension status, so a
 * state-list drawable can change with registration or call state. setExtensionStatus stores the
 * status, then re-applies the last image state passed through setImageState. That refreshes the
 * drawable state and ends in onCreateDrawableState, where the status attribute is merged in.
 * Storing imageState and imageStateMerge here keeps a caller's image state from being lost when
 * the status changes.
 */
package com.elromex.starcommon.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elromex.starcommon.R;
import com.elromex.starcommon.fonticon.FontIconImageView;

import java.util.Arrays;

public class ExtensionStatusIcon extends FontIconImageView {

    /**
     * Each set holds exactly one attribute, matching the single extra slot onCreateDrawableState
     * reserves.
     */
    private static final int[] unregisteredStateSet = {R.attr.state_unregistered};
    private static final int[] registeredStateSet = {R.attr.state_registered};
    private static final int[] busyStateSet = {R.attr.state_busy};
    private static final int[] dialingStateSet = {R.attr.state_dialing};
    private static final int[] ringingStateSet = {R.attr.state_ringing};

    /**
     * null means no status attribute is added.
     */
    private ExtensionStatus extensionStatus;
    /**
     * null with merge false matches an image view that never had an image state set.
     */
    private int[] imageState = null;
    private boolean imageStateMerge = false;

    public enum ExtensionStatus {
        UNREGISTERED,
        REGISTERED,
        BUSY,
        DIALING,
        RINGING
    }

    public ExtensionStatusIcon(Context context) {
        this(context, null);
    }

    public ExtensionStatusIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtensionStatusIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so the single status attribute fits in the returned array. An
        // image state set without merge comes back as the caller's own array with no spare slot,
        // so the states are copied into an array one slot longer.
        final int[] baseStates = super.onCreateDrawableState(extraSpace + 1);
        final int[] drawableStates = Arrays.copyOf(baseStates, baseStates.length + 1);

        // With no status the extra slot stays zero, which drawable state arrays treat as unused.
        if (extensionStatus != null) {
            int[] extensionStateSet = null;
            switch (extensionStatus) {
                case UNREGISTERED:
                    extensionStateSet = unregisteredStateSet;
                    break;
                case REGISTERED:
                    extensionStateSet = registeredStateSet;
                    break;
                case BUSY:
                    extensionStateSet = busyStateSet;
                    break;
                case DIALING:
                    extensionStateSet = dialingStateSet;
                    break;
                case RINGING:
                    extensionStateSet = ringingStateSet;
                    break;
            }

            mergeDrawableStates(drawableStates, extensionStateSet);
        }

        return drawableStates;
    }

    @Override
    public void setImageState(final int[] state, final boolean merge) {
        this.imageState = state;
        this.imageStateMerge = merge;

        // Remembered first, so setExtensionStatus can re-apply the same state later.
        super.setImageState(this.imageState, this.imageStateMerge);
    }

    public void setExtensionStatus(final ExtensionStatus extensionStatus) {
        this.extensionStatus = extensionStatus;

        // Re-applies the stored image state, which refreshes drawable state and so calls
        // onCreateDrawableState with the new status.
        super.setImageState(imageState, imageStateMerge);

        invalidate();
    }

    public ExtensionStatus getExtensionStatus() {
        return extensionStatus;
    }

}
