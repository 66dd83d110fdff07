/*
 * Starts the system picker over phone entries, using the request code that the fragment's
 * onActivityResult matches, and records an analytics event.
 */
package com.elromex.starcommon.ui.contacts;

import android.content.Intent;
import android.provider.ContactsContract;

import com.elromex.starcommon.analytics.AnalyticsDispatcher;

final class PickDeviceContactsAction implements Runnable
{
    private final ContactPickerFragment fragment;

    private PickDeviceContactsAction(final ContactPickerFragment fragment)
    {
        this.fragment = fragment;
    }

    public static Runnable create(final ContactPickerFragment fragment)
    {
        return new PickDeviceContactsAction(fragment);
    }

    @Override
    public void run()
    {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        // Launched through the fragment rather than its activity, so the result arrives in
        // ContactPickerFragment.onActivityResult with PICK_CONTACT.
        fragment.startActivityForResult(contactPickerIntent, ContactPickerFragment.PICK_CONTACT);

        // The event is tracked once the picker is launched, whether or not a contact is then
        // chosen.
        AnalyticsDispatcher.getInstance().trackEvent("Device Contacts");
    }
}
