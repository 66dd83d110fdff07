package com.elromex.starcommon.ui.userdetail;

import com.elromex.starcommon.ui.pager.ValueCallback;

// Forwards phone clicks to the fragment's primary callback
final class PrimaryCallback implements ValueCallback<String> {
    /**
     * Reads the fragment field when a click happens, so a callback set after creation still
     * receives it.
     */
    private final UserDetailFragment fragment;

    private PrimaryCallback(UserDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static ValueCallback<String> create(UserDetailFragment fragment) {
        return new PrimaryCallback(fragment);
    }

    @Override
    public void accept(String number) {
        // Clicks are dropped while no primary callback is set.
        if (fragment.primaryCallback != null) {
            fragment.primaryCallback.accept(number);
        }
    }
}
