/*
 * Configures the shared toolbar pager for this app's contacts screen: status and favorite controls
 * are hidden, the default page is a contacts list, and both picker and list data come from
 * ContactsDatabase queries built per call. Favorite toggles and multi-selections on the list go to
 * FavoriteSelectionListener and RemoveFavoritesListener, which update local settings and then the
 * server. The hosting activity must call setShowBackIcon before the view is created for the back
 * arrow to appear.
 */
package com.elromex.starfax.ui.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starcommon.fonticon.FontIconDrawable;
import com.elromex.starcommon.models.Group;
import com.elromex.starcommon.models.Location;
import com.elromex.starcommon.models.User;
import com.elromex.starcommon.ui.pager.PageFragment;
import com.elromex.starcommon.ui.pager.ToolbarPagerFragment;
import com.elromex.starcommon.ui.pager.pages.ContactsListPage;
import com.elromex.starcommon.ui.contacts.ContactPickerFragment;
import com.elromex.starcommon.ui.contacts.list.ContactsFragment.ContactsDataSource;
import com.elromex.starcommon.ui.widget.CustomToolbar;
import com.elromex.starfax.R;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactsFragment extends ToolbarPagerFragment {

    /**
     * Package-visible so that the listener, action and consumer classes in this package share one
     * logger for favorite updates.
     */
    static final Logger LOG = LoggerFactory.getLogger(ContactsFragment.class);

    /**
     * Sets whether to display a back arrow.
     */
    private boolean showBackIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHideStatus(true);
        setHideFavorite(true);
        // Toggling a user's favorite state is routed to FavoriteSelectionListener, which stores
        // the change locally and sends it to the server.
        setFavoriteListener(FavoriteSelectionListener.create(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // showBackIcon is read only here, so setting it after the view exists has no effect until
        // the view is created again.
        if (showBackIcon) {
            FontIconDrawable backIcon = FontIconDrawable.create(getContext(), R.xml.fi_angle_left);
            backIcon.setColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.toolbar_back));
            ((CustomToolbar)getToolbar()).setBackIcon(backIcon);
        }
        return view;
    }

    @Override
    protected PageFragment createDefaultPage() {
        return new ContactsListPage();
    }

    @Override
    protected void bindDefaultPage(PageFragment page, Bundle bundle) {
        // The cast relies on createDefaultPage returning a ContactsListPage; any other page type
        // would throw ClassCastException here.
        final ContactsListPage contactsPage = (ContactsListPage)page;
        contactsPage.applyPageState(bundle);
        // Selecting users on the list page removes them from favorites through
        // RemoveFavoritesListener.
        contactsPage.setSelectionListener(RemoveFavoritesListener.create(this));
    }

    /**
     * Sets whether to display a back arrow.
     * @param showBackIcon true to display the back arrow
     */
    public void setShowBackIcon (boolean showBackIcon) {
        this.showBackIcon = showBackIcon;
    }

    @Override
    protected ContactPickerFragment.DataSource createPickerDataSource() {
        return new ContactPickerFragment.DataSource() {

            @Override
            public IterableCursor<Location> getLocations() {
                // A fresh ContactsDatabase is built for each query rather than held in a field.
                return new ContactsDatabase(ContactsFragment.this.getContext()).getVisibleOrderedLocations();
            }

            @Override
            public IterableCursor<Group> getGroups() {
                return new ContactsDatabase(ContactsFragment.this.getContext()).getGroupsWithUsers();
            }
        };
    }

    @Override
    protected ContactsDataSource createContactsDataSource() {
        return new ContactsDataSource() {

            @Override
            public IterableCursor<User> queryUsers(Integer locationId, Integer groupId, String filter) {
                // TextUtils.isEmpty treats null and "" alike, so either one selects the unfiltered
                // queries; a location ID takes precedence over a group ID, and with neither set,
                // all users are returned.
                if (TextUtils.isEmpty(filter)) {
                    if (locationId != null) {
                        return new ContactsDatabase(ContactsFragment.this.getActivity()).getUsersByLocationId(locationId);
                    } else if (groupId != null) {
                        return new ContactsDatabase(ContactsFragment.this.getActivity()).getUsersByGroupId(groupId);
                    } else {
                        return new ContactsDatabase(ContactsFragment.this.getActivity()).getAllUsers();
                    }
                } else {
                    // A trailing % wildcard is appended, so a filter of "Jo" is passed on as
                    // "Jo%".
                    String mFilter = filter + "%";
                    if (locationId != null) {
                        return new ContactsDatabase(ContactsFragment.this.getActivity()).getUsersByLocationIdWithFilter(locationId, mFilter);
                    } else if (groupId != null) {
                        return new ContactsDatabase(ContactsFragment.this.getActivity()).getUsersByGroupIdWithFilter(groupId, mFilter);
                    } else {
                        return new ContactsDatabase(ContactsFragment.this.getActivity()).getUsersWithFilter(mFilter);
                    }
                }
            }

            @Override
            public Map<String, Integer> queryGroupMap(Integer locationId, Integer groupId, String filter) {
                // Uses the same branch order and filter form as queryUsers, so the letter map and
                // the user list are built from matching arguments.
                if (TextUtils.isEmpty(filter)) {
                    if (locationId != null) {
                        return new ContactsDatabase(ContactsFragment.this.getActivity()).getLetterMapByLocationId(locationId);
                    } else if (groupId != null) {
                        return new ContactsDatabase(ContactsFragment.this.getActivity()).getLetterMapByGroupId(groupId);
                    } else {
                        return new ContactsDatabase(ContactsFragment.this.getActivity()).getLetterMapForAllUsers();
                    }
                } else {
                    String mFilter = filter + "%";
                    if (locationId != null) {
                        return new ContactsDatabase(ContactsFragment.this.getActivity()).getLetterMapByLocationIdWithFilter(locationId, mFilter);
                    } else if (groupId != null) {
                        return new ContactsDatabase(ContactsFragment.this.getActivity()).getLetterMapByGroupIdWithFilter(groupId, mFilter);
                    } else {
                        return new ContactsDatabase(ContactsFragment.this.getActivity()).getLetterMapForAllUsersWithFilter(mFilter);
                    }
                }
            }
        };
    }

}
