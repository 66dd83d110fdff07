package com.elromex.starcommon.ui.userdetail;

import com.elromex.starcommon.ui.pager.ValueCallback;

// Forwards fax clicks to the fragment's secondary callback
final class SecondaryCallback implements ValueCallback<String> {
    private final UserDetailFragment fragment;

    private SecondaryCallback(UserDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static ValueCallback<String> create(UserDetailFragment fragment) {
        return new SecondaryCallback(fragment);
    }

    @Override
    public void accept(String number) {
        // Clicks are dropped while no secondary callback is set.
        if (fragment.secondaryCallback != null) {
            fragment.secondaryCallback.accept(number);
        }
    }
}
