package com.elromex.starcommon.ui.userdetail;

import com.elromex.starcommon.ui.pager.ValueCallback;

// Forwards fax clicks to the fragment's secondary callback
final class SecondaryCallback implements ValueCallback {
    private final UserDetailFragment fragment;

    private SecondaryCallback(UserDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static ValueCallback create(UserDetailFragment fragment) {
        return new SecondaryCallback(fragment);
    }

    @Override
    public void accept(Object o) {
        // Clicks are dropped while no secondary callback is set; the value must be a String or the
        // cast throws.
        if (fragment.secondaryCallback != null) {
            fragment.secondaryCallback.accept((String) o);
        }
    }
}
