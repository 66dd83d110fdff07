/*
 * A single stateless focus listener is shared by every search field. Gaining focus records a
 * "Search" analytics event, and losing focus hides the soft keyboard.
 */
package com.elromex.starcommon.ui.contacts.list;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elromex.starcommon.analytics.AnalyticsDispatcher;

final class SearchFocusListener implements View.OnFocusChangeListener {
    private static final SearchFocusListener INSTANCE = new SearchFocusListener();

    private SearchFocusListener() {
    }

    public static View.OnFocusChangeListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            AnalyticsDispatcher.getInstance().trackEvent("Search");
        } else {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the field's own window token, so the keyboard shown for that window is the one
            // closed.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
