/*
 * Shows a filterable, sectioned contact list for an optional location and group, pulling users and
 * a section index from a pluggable ContactsDataSource. onCreateView builds the adapter and
 * decorations, performs the first load and registers one ContentObserver on the group URI; the
 * same observer is also attached to each user cursor. Data changes and search edits both go
 * through reloadIfIdle. It reloads at once when the list is at rest and otherwise sets
 * pendingReload, so the scroll listener reloads once scrolling stops. onDestroyView removes the
 * scroll listener, unregisters the observer and closes the user cursor.
 */
package com.elromex.starcommon.ui.contacts.list;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elromex.starcommon.R;
import com.elromex.starcommon.contacts.ContactUris;
import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starcommon.models.Group;
import com.elromex.starcommon.models.User;
import com.elromex.starcommon.ui.pager.PageFragment;
import com.elromex.starcommon.ui.sticky.StickyHeaderDecoration;
import com.elromex.starcommon.ui.widget.CustomToolbar;
import com.elromex.starcommon.ui.widget.FastScrollRecyclerView;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactsFragment extends PageFragment
        implements CustomToolbar.ToolbarItemProvider, CustomToolbar.TitleProvider {
    private static final Logger LOG = LoggerFactory.getLogger(ContactsFragment.class);

    private String title;
    private Integer locationId;
    private Integer groupId;
    private View.OnClickListener cancelListener;
    private boolean hideStatus;
    private ContactsDataSource source;
    private ContactsAdapter adapter;
    private RecyclerView recyclerView;
    private boolean pendingReload = false;

    /**
     * Runs through a Handler created with the fragment. It reloads the list and, on a group page,
     * reads the group from the database and pushes its name to the pager as the new title.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Context context = getContext();

            // Changes can arrive after the fragment is detached, and without a context neither the
            // reload nor the database lookup can run.
            if (context == null) {
                return;
            }

            reloadIfIdle();

            if (groupId != null) {
                ContactsDatabase db = new ContactsDatabase(context);
                Group group = db.getGroupById(groupId);

                if (group != null) {
                    title = group.getName();
                    getPagerCallback().onTitleChanged(title);
                }
            }
        }
    };

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void applyPageState(Bundle pageState) {
        // Keys absent from the bundle leave locationId and groupId null, and they are passed to
        // the data source as null.
        title = pageState.getString("title", "");

        if (pageState.containsKey("locationID")) {
            locationId = pageState.getInt("locationID", 0);
        }

        if (pageState.containsKey("groupID")) {
            groupId = pageState.getInt("groupID", 0);
        }
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setSource(ContactsDataSource source) {
        this.source = source;
        // Before the view exists the adapter is null, and the first load happens in onCreateView
        // instead.
        if (adapter != null) {
            reloadUsers();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The flag is only copied into the adapter in onCreateView, so it must be set before the view
     * is created to take effect.
     */
    public void setHideStatus(boolean hideStatus) {
        this.hideStatus = hideStatus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_with_recycle_fast_scroll, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fastScrollRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(scrollListener);

        adapter = new ContactsAdapter();
        adapter.setClickListener(UserSelectListener.create(this));
        adapter.setSearchListener(SearchChangeListener.create(this));
        adapter.setHideStatus(hideStatus);

        // The filter is restored before reloadUsers so that the first query already uses it;
        // onBindViewHolder then writes it into the search row.
        if (savedInstanceState != null) {
            String searchFilter = savedInstanceState.getString("searchFilter");
            adapter.setSearchFilter(searchFilter);
        }

        // Loads before setAdapter so that the first layout already has rows.
        reloadUsers();
        recyclerView.setAdapter(adapter);

        // avoid blinks on changes
        recyclerView.setItemAnimator(null);

        // 1dp is converted to pixels for the current density, e.g. 2px at density 2.0; the int
        // cast drops any fraction.
        int dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1, getResources().getDisplayMetrics());

        int dividerPadding = getResources().getDimensionPixelSize(R.dimen.default_padding_left);

        // 13dp start margin for sticky titles, e.g. 26px at density 2.0.
        int stickyTitleMarginStart = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                13, getResources().getDisplayMetrics());

        int stickyHeaderHeight = getResources().getDimensionPixelSize(R.dimen.sticky_header_height);
        recyclerView.addItemDecoration(new StickyHeaderDecoration(dividerHeight,
                dividerPadding, stickyTitleMarginStart, stickyHeaderHeight));

        FastScrollRecyclerView.SectionIndexDecoration indexDecoration =
                new FastScrollRecyclerView.SectionIndexDecoration(getActivity());
        recyclerView.addItemDecoration(indexDecoration);

        // notifyForDescendants is false, so only changes reported for the exact group URI reach
        // the observer.
        getContext().getContentResolver().registerContentObserver(ContactUris.groupUri, false, contentObserver);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        recyclerView.removeOnScrollListener(scrollListener);

        super.onDestroyView();

        Context context = getContext();
        // Matches the registration in onCreateView. Closing the list closes its current cursor.
        context.getContentResolver().unregisterContentObserver(contentObserver);
        if (adapter != null) {
            UserSectionList userList = adapter.getUserList();
            if (userList != null) {
                userList.close();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (adapter != null) {
            // Read back in onCreateView when the view is recreated.
            outState.putString("searchFilter", adapter.getSearchFilter());
        }
    }

    @Override
    public CustomToolbar.ToolbarItem getLeftItem() {
        return null;
    }

    @Override
    public CustomToolbar.ToolbarItem getRightItem() {
        // The Cancel button only appears when a cancel listener was supplied.
        if (cancelListener != null) {
            return new CustomToolbar.ToolbarItem("Cancel", cancelListener);
        }

        return null;
    }

    /**
     * Only swaps data; callers must notify the adapter themselves.
     */
    private void reloadUsers() {
        // Does nothing until both the adapter, created in onCreateView, and a source exist.
        if (adapter == null || source == null) {
            return;
        }

        String filter = adapter.getSearchFilter();
        IterableCursor<User> cursor = source.queryUsers(locationId, groupId, filter);
        cursor.registerContentObserver(contentObserver);

        // Queried with the same location, group and filter as the cursor so that the section index
        // matches the rows.
        Map<String, Integer> sections = source.queryGroupMap(locationId, groupId, filter);
        UserSectionList userList = adapter.getUserList();
        // The first load builds the list with the header at position 0. Later loads keep that list
        // and swap the cursor, which closes the old one.
        if (userList == null) {
            userList = new UserSectionList.Builder()
                    .addHeader()
                    .setCursor(cursor)
                    .build();
        } else {
            userList.setCursor(cursor);
        }

        adapter.setUserList(userList);
        adapter.setSectionMap(sections);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Runs reloads deferred while the list was scrolling; a full notifyDataSetChanged is
            // used because no earlier row count is kept for a ranged update.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && pendingReload) {
                reloadUsers();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                pendingReload = false;
            }
        }
    };

    final void reloadIfIdle() {
        // Outside the idle state the reload is only recorded, and scrollListener performs it once
        // scrolling stops.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            int oldCount = adapter.getItemCount();
            reloadUsers();

            if (adapter != null) {
                // Refreshes user rows from position 1, leaving the search header (and its focused
                // text field) untouched; rows past the shorter list are inserted or removed.
                int newCount = adapter.getItemCount();
                // Example: 11 rows before (header plus 10 users) and 6 after marks positions 1 to
                // 5 as changed, then removes 5 rows from position 6. Growing from 6 to 11 instead
                // inserts 5 rows at position 6. Equal counts remove zero rows.
                adapter.notifyItemRangeChanged(1, Math.min(oldCount, newCount) - 1);
                if (newCount > oldCount) {
                    adapter.notifyItemRangeInserted(oldCount, newCount - oldCount);
                } else {
                    adapter.notifyItemRangeRemoved(newCount, oldCount - newCount);
                }
            }
        } else {
            pendingReload = true;
        }
    }

    /**
     * Supplies the rows and the section index. Both methods take the same nullable location and
     * group ids and the current filter.
     */
    public interface ContactsDataSource {
        IterableCursor<User> queryUsers(Integer locationId, Integer groupId, String searchFilter);
        Map<String, Integer> queryGroupMap(Integer locationId, Integer groupId, String searchFilter);
    }
}
