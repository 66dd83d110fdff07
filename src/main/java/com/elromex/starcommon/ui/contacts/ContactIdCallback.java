/*
 * Handles the adapter's id callback by passing the received location id to
 * ContactsDatabase.insertHiddenLocation and then calling setSettingsSynced(false), using the
 * owning fragment's context for both calls.
 */
package com.elromex.starcommon.ui.contacts;

import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starcommon.ui.pager.ValueCallback;

final class ContactIdCallback implements ValueCallback<Integer>
{
    /**
     * The context is read when accept runs, so onCreateView must already have set it.
     */
    private final ContactPickerFragment fragment;

    private ContactIdCallback(final ContactPickerFragment fragment)
    {
        this.fragment = fragment;
    }

    public static ValueCallback<Integer> create(final ContactPickerFragment fragment)
    {
        return new ContactIdCallback(fragment);
    }

    @Override
    public void accept(Integer locationId)
    {
        new ContactsDatabase(fragment.context).insertHiddenLocation(locationId);
        // Runs only after the database insert, so the flag is cleared only once the change has
        // been written.
        SettingsManager.setSettingsSynced(fragment.context, false);
    }
}
