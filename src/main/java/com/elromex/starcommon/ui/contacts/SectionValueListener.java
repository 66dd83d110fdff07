/*
 * Persists a drag-reorder of a location row. It passes the row id and its old and new positions to
 * ContactsDatabase.moveOrderLocation, logs the ordered location ids before and after the move, and
 * then marks settings as unsynced.
 */
package com.elromex.starcommon.ui.contacts;

import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.settings.SettingsManager;

final class SectionValueListener implements ContactSectionAdapter.ValueChangeListener
{
    private final ContactPickerFragment fragment;

    private SectionValueListener(final ContactPickerFragment fragment)
    {
        this.fragment = fragment;
    }

    public static ContactSectionAdapter.ValueChangeListener create(final ContactPickerFragment fragment)
    {
        return new SectionValueListener(fragment);
    }

    @Override
    public void onValuesChanged(int id, int from, int to)
    {
        // A new database object is created on each call from the fragment's context, so the view
        // must already exist.
        ContactsDatabase db = new ContactsDatabase(fragment.context);

        // The two log lines bracket the move so each reorder can be checked against the stored
        // order.
        ContactPickerFragment.log.info("Before: {}", db.getOrderedLocationIds());
        db.moveOrderLocation(id, from, to);
        ContactPickerFragment.log.info("After: {}", db.getOrderedLocationIds());
        SettingsManager.setSettingsSynced(fragment.context, false);
    }
}
