/*
 * Opens page 1 of the pager with the company-contacts title string as the "title" argument and
 * records an analytics event.
 */
package com.elromex.starcommon.ui.contacts;

import android.os.Bundle;

import com.elromex.starcommon.R;
import com.elromex.starcommon.analytics.AnalyticsDispatcher;

final class ShowCompanyContactsAction implements Runnable
{
    private final ContactPickerFragment fragment;

    private ShowCompanyContactsAction(final ContactPickerFragment fragment)
    {
        this.fragment = fragment;
    }

    public static Runnable create(final ContactPickerFragment fragment)
    {
        return new ShowCompanyContactsAction(fragment);
    }

    @Override
    public void run()
    {
        Bundle args = new Bundle();
        args.putString("title", fragment.getString(R.string.item_company_contacts));
        // Carries only a title, unlike the group and location actions that open the same page
        // index with an extra id.
        fragment.getPagerCallback().onNewPage(1, args);

        // Tracked only after the page request has been made.
        AnalyticsDispatcher.getInstance().trackEvent("Company Contacts");
    }
}
