/*
 * Bridges search edits in the adapter to the fragment's reload.
 */
package com.elromex.starcommon.ui.contacts.list;

final class SearchChangeListener implements ContactsAdapter.OnSearchChangedListener {
    private final ContactsFragment fragment;

    private SearchChangeListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    public static ContactsAdapter.OnSearchChangedListener create(ContactsFragment fragment) {
        return new SearchChangeListener(fragment);
    }

    @Override
    public void onSearchChanged(String filter) {
        // The filter argument is unused because reloadUsers reads the filter from the adapter,
        // which stores it before calling here.
        fragment.reloadIfIdle();
    }
}
