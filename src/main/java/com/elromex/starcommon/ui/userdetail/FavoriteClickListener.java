/*
 * Click handler for the favorite star: it flips the view's activated state, then reports the new
 * state and the fragment's user id to the fragment's favorite callback. The callback is read at
 * click time, and the click is not reported when it is null.
 */
package com.elromex.starcommon.ui.userdetail;

import android.view.View;

final class FavoriteClickListener implements View.OnClickListener {
    private final UserDetailFragment fragment;

    private FavoriteClickListener(UserDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(UserDetailFragment fragment) {
        return new FavoriteClickListener(fragment);
    }

    @Override public void onClick(View view) {
        view.setActivated(!view.isActivated());
        if (fragment.favoriteCallback != null) {
            fragment.favoriteCallback.onResult(view.isActivated(), fragment.userId);
        }
    }
}
