/*
 * Feeds a RecyclerView from a UserSectionList, with a search field row at position 0 and a user
 * row, read from the list's cursor, at each later position. Typing in the search row stores the
 * new filter and reports it to an OnSearchChangedListener, which in this package triggers the
 * fragment's reload; the adapter never queries data itself. The owner pushes in the list, section
 * map, click callback and status flag. ItemClickListener reads the package-private userList,
 * recyclerView and clickListener fields directly to resolve taps.
 */
package com.elromex.starcommon.ui.contacts.list;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elromex.starcommon.R;
import com.elromex.starcommon.models.User;
import com.elromex.starcommon.ui.pager.ValueCallback;
import com.elromex.starcommon.ui.sticky.SectionAdapter;
import com.elromex.starcommon.ui.sticky.SectionItem;
import com.elromex.starcommon.ui.widget.FastScrollRecyclerView;
import com.elromex.starcommon.utils.LogExporter;

import java.util.Map;

public class ContactsAdapter extends SectionAdapter implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Null until setUserList is called; while null the adapter reports zero items and binds
     * nothing.
     */
    UserSectionList userList;

    private boolean hideStatus;
    private String searchFilter;
    RecyclerView recyclerView;
    ValueCallback<User> clickListener;
    private OnSearchChangedListener searchListener;
    private Map<String, Integer> sectionMap;
    /**
     * One watcher is shared by every search row; onBindViewHolder detaches it while writing text
     * so that programmatic updates don't count as edits.
     */
    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String filter = s.toString();
            // The filter is stored before the listener runs because the reload it triggers reads
            // getSearchFilter. Repeating the same text is ignored, so the listener fires once per
            // real change.
            if (!filter.equals(searchFilter)) {
                searchFilter = filter;

                if (searchListener != null) {
                    searchListener.onSearchChanged(searchFilter);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: { // user row
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.company_list_item_user, parent, false);
                // Only user rows get the click handler, which is why ItemClickListener can cast
                // the item at the tapped position to UserItem.
                view.setOnClickListener(ItemClickListener.create(this));
                return new UserViewHolder(view);
            }
            case 1: { // search header
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.company_list_item_search, parent, false);
                return new SearchViewHolder(view);
            }
        }

        throw new IllegalStateException("Wrong view type, type = " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0: {
                if (userList != null) {
                    UserSectionList.UserItem item = (UserSectionList.UserItem) userList.getItem(position);
                    bindUser((UserViewHolder) holder, item);
                }
                break;
            }
            case 1: {
                SearchViewHolder vh = (SearchViewHolder) holder;
                // The watcher is detached around setText so that restoring the saved filter into a
                // new or recycled row does not call onTextChanged and start another reload.
                vh.setSearchWatcher(null);
                vh.setSearchText(searchFilter);
                vh.setSearchWatcher(searchWatcher);
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return userList != null ? userList.getItem(position).viewType : 0;
    }

    @Override
    public int getItemCount() {
        return userList != null ? userList.getItemCount() : 0;
    }

    public void setUserList(UserSectionList userList) {
        this.userList = userList;
    }

    public UserSectionList getUserList() {
        return userList;
    }

    public String getSearchFilter() {
        return searchFilter;
    }

    public void setSearchFilter(String searchFilter) {
        // Neither notifies nor reloads; the fragment calls it before the first load, using saved
        // state, so that the first query already sees the filter.
        this.searchFilter = searchFilter;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept so that ItemClickListener can map a clicked view back to its adapter position.
        this.recyclerView = recyclerView;
    }

    public void setClickListener(ValueCallback<User> clickListener) {
        this.clickListener = clickListener;
    }

    private void bindUser(UserViewHolder viewHolder, UserSectionList.UserItem item) {
        viewHolder.setTitle(LogExporter.getUserDisplayName(item.user));
        viewHolder.setStatusMessage(item.user.getStatusMessage());
        viewHolder.setSection(item.title);

        // hideStatus is read on each bind, so a change only shows on rows bound afterwards.
        if (hideStatus) {
            viewHolder.setStatusHidden(true);
        } else {
            viewHolder.setExtensionStatus(item.user.getExtensionStatus());
            viewHolder.setUserStatus(item.user.getStatus());
        }
    }

    @Override
    public SectionItem getItem(int position) {
        return userList.getItem(position);
    }

    @Override
    public boolean isSectionStart(int position) {
        // Position 0 is the search row, so it is never reported as a section start, whatever the
        // base class decides for it.
        return position != 0 && super.isSectionStart(position);
    }

    @Override
    public Map<String, Integer> getSectionIndices() {
        // This is the section index for the fast scroller, built by the data source with the same
        // filter as the current cursor; it is null before the first reload.
        return sectionMap;
    }

    public void setSectionMap(Map<String, Integer> sectionMap) {
        this.sectionMap = sectionMap;
    }

    public void setSearchListener(OnSearchChangedListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setHideStatus(boolean hideStatus) {
        this.hideStatus = hideStatus;
    }

    public interface OnSearchChangedListener {
        void onSearchChanged(String filter);
    }
}
