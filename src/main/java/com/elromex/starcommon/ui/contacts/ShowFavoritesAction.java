/*
 * Opens page 3 of the pager with the favourites title string as the page's "title" argument and
 * records a "Favorites" analytics event.
 */
package com.elromex.starcommon.ui.contacts;

import android.os.Bundle;

import com.elromex.starcommon.R;
import com.elromex.starcommon.analytics.AnalyticsDispatcher;

final class ShowFavoritesAction implements Runnable
{
    private final ContactPickerFragment fragment;

    private ShowFavoritesAction(final ContactPickerFragment fragment)
    {
        this.fragment = fragment;
    }

    public static Runnable create(final ContactPickerFragment fragment)
    {
        return new ShowFavoritesAction(fragment);
    }

    @Override
    public void run()
    {
        Bundle args = new Bundle();
        args.putString("title", fragment.getString(R.string.item_favorites));
        // The receiving page reads "title" in applyPageState, as ContactPickerFragment does.
        fragment.getPagerCallback().onNewPage(3, args);

        AnalyticsDispatcher.getInstance().trackEvent("Favorites");
    }
}
