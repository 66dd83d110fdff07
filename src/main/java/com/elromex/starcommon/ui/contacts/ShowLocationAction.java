/*
 * Opens page 1 of the pager for one location, passing its name as "title" and its id as
 * "locationID", and records a "Location" analytics event. buildSections creates one instance for
 * each location row.
 */
package com.elromex.starcommon.ui.contacts;

import android.os.Bundle;

import com.elromex.starcommon.analytics.AnalyticsDispatcher;

final class ShowLocationAction implements Runnable
{
    private final ContactPickerFragment fragment;
    private final String locationName;
    /**
     * Boxed as Integer, matching the Location.getId value that buildSections passes in.
     */
    private final Integer locationId;

    private ShowLocationAction(final ContactPickerFragment fragment, final String locationName, final Integer locationId)
    {
        this.fragment = fragment;
        this.locationName = locationName;
        this.locationId = locationId;
    }

    public static Runnable create(final ContactPickerFragment fragment, final String locationName, final Integer locationId)
    {
        return new ShowLocationAction(fragment, locationName, locationId);
    }

    @Override
    public void run()
    {
        Bundle args = new Bundle();
        args.putString("title", locationName);
        // The key differs from the group action's "groupID", so the shared page 1 can tell a
        // location request from a group request.
        args.putInt("locationID", locationId);

        fragment.getPagerCallback().onNewPage(1, args);

        // The event name is the same for every location, so it does not identify which location
        // was opened.
        AnalyticsDispatcher.getInstance().trackEvent("Location");
    }
}
