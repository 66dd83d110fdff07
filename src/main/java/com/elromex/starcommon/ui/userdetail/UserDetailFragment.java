/*
 * Page fragment that shows one user's details: name, status message, status icon, an optional
 * favorite star, and a sectioned list of extensions, fax DIDs, email and address. The user id
 * arrives through applyPageState. onCreateView loads the user and the cursors from
 * ContactsDatabase, builds a UserDetailData and hands it to a UserDetailAdapter decorated with
 * sticky headers. Clicks reach the host through package-private callback fields that
 * PrimaryCallback, SecondaryCallback and FavoriteClickListener read at click time. Two content
 * observers refresh the status and reload the extension list; both are registered in onCreateView
 * and unregistered in onDestroyView, which also closes the data's cursors.
 */
package com.elromex.starcommon.ui.userdetail;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elromex.starcommon.R;
import com.elromex.starcommon.contacts.ContactUris;
import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starcommon.fonticon.FontIconDrawable;
import com.elromex.starcommon.models.Extension;
import com.elromex.starcommon.models.User;
import com.elromex.starcommon.models.UserDid;
import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starcommon.ui.pager.PageFragment;
import com.elromex.starcommon.ui.pager.ValueCallback;
import com.elromex.starcommon.ui.sticky.StickyHeaderDecoration;
import com.elromex.starcommon.ui.widget.CustomToolbar;
import com.elromex.starcommon.ui.widget.ResultCallback;
import com.elromex.starcommon.ui.widget.UserStatusIcon;
import com.elromex.starcommon.utils.LogExporter;

public class UserDetailFragment extends PageFragment implements CustomToolbar.ToolbarItemProvider, CustomToolbar.TitleProvider {
    /**
     * Package-private so the click forwarders in this package can read them; a null callback means
     * the matching clicks are ignored.
     */
    ValueCallback<String> primaryCallback;
    ValueCallback<String> secondaryCallback;
    ResultCallback<Integer> favoriteCallback;
    /**
     * Stays null until applyPageState sees a userID key; while it is null, onCreateView loads
     * nothing and userObserver does nothing.
     */
    Integer userId;
    private UserStatusIcon statusIcon;
    private UserDetailAdapter adapter;
    private TextView statusMessageView;
    private View.OnClickListener cancelListener;
    private boolean hideStatus;
    private boolean hideFavorite;
    private boolean favoriteEnabled;
    /**
     * Handler bound to the looper of the thread that creates the fragment; both observers run
     * onChange through it.
     */
    private Handler handler = new Handler();
    private final ContentObserver userObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            // getContext is null once the fragment is detached, so a late notification is dropped.
            Context context = getContext();
            if (userId == null || context == null) {
                return;
            }
            // Only the status message and the status icon are refreshed; the name and the list
            // stay unchanged.
            User user = new ContactsDatabase(context).getUserById(userId);
            if (user != null) {
                updateStatusMessage(user.getStatusMessage());
                updateStatusIcon(user.getStatus());
            }
        }
    };
    // Reloads the extensions cursor and refreshes the list
    private final ContentObserver extensionObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            Context context = getContext();
            // The current data object is reused and only its extension cursor is replaced, so DIDs
            // and text items stay as they are.
            UserDetailData data = adapter.getData();
            if (data == null || context == null) {
                return;
            }
            IterableCursor<Extension> extensions = new ContactsDatabase(context).getFavoriteExtensionsByUserId(userId);
            // The new cursor is watched too, so later changes reload again; withExtensions closes
            // the old one.
            extensions.registerContentObserver(extensionObserver);
            UserDetailData.Builder builder = new UserDetailData.Builder(data);
            builder.withExtensions(extensions, context.getString(R.string.header_extensions));
            adapter.setData(builder.build());
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void applyPageState(Bundle state) {
        // A missing key leaves the previous id untouched; a present key is read with 0 as its
        // default.
        if (state.containsKey("userID")) {
            userId = state.getInt("userID", 0);
        }
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setHideStatus(boolean hideStatus) {
        this.hideStatus = hideStatus;
    }

    public void setHideFavorite(boolean hideFavorite) {
        this.hideFavorite = hideFavorite;
    }

    public void setFavoriteEnabled(boolean favoriteEnabled) {
        this.favoriteEnabled = favoriteEnabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // favoriteEnabled must be set before the view is created, because it chooses the layout
        // and decides whether the star is wired up below.
        View view = inflater.inflate(favoriteEnabled ? R.layout.fragment_page_user_with_favorite : R.layout.fragment_page_user, container, false);
        adapter = new UserDetailAdapter();
        // The adapter gets forwarders instead of the callbacks themselves, so callbacks set after
        // the view exists are still used.
        adapter.setOnPhoneClick(PrimaryCallback.create(this));
        adapter.setOnFaxClick(SecondaryCallback.create(this));
        adapter.setHideStatus(hideStatus);
        adapter.setHideFavorite(hideFavorite);
        IterableCursor<Extension> extensions = null;
        IterableCursor<UserDid> dids = null;
        User user = null;
        if (userId != null) {
            ContactsDatabase database = new ContactsDatabase(getActivity());
            user = database.getUserById(userId);
            extensions = database.getFavoriteExtensionsByUserId(userId);
            // Watching the cursor lets extensionObserver reload the list when this cursor's data
            // changes.
            extensions.registerContentObserver(extensionObserver);
            dids = database.getUserDidsByUserId(userId);
        }
        ((TextView) view.findViewById(R.id.userName)).setText(LogExporter.getUserDisplayName(user));
        statusMessageView = (TextView) view.findViewById(R.id.statusMessage);
        if (user != null) {
            updateStatusMessage(user.getStatusMessage());
        }

        FontIconDrawable userIcon = FontIconDrawable.create(getActivity(), R.xml.fi_user);
        userIcon.setColor(ContextCompat.getColorStateList(getContext(), R.color.user_state_icon_colors));
        statusIcon = (UserStatusIcon) view.findViewById(R.id.iconUserStatus);
        if (hideStatus) {
            statusIcon.setVisibility(View.GONE);
        } else {
            statusIcon.setImageDrawable(userIcon);
            if (user != null) {
                updateStatusIcon(user.getStatus());
            }
        }

        if (favoriteEnabled) {
            ImageView favIcon = (ImageView) view.findViewById(R.id.userFavoriteIcon);
            FontIconDrawable starIcon = FontIconDrawable.create(getContext(), R.xml.fi_star);
            starIcon.setColor(ContextCompat.getColorStateList(getContext(), R.color.icon_favorites_state_colors));
            favIcon.setImageDrawable(starIcon);
            favIcon.setOnClickListener(FavoriteClickListener.create(this));
            // The initial star state comes from the favorite ids stored in settings; later clicks
            // only flip the view and report to favoriteCallback.
            favIcon.setActivated(new SettingsManager(getContext()).getFavoriteUserIds().contains(userId));
        }

        // Sections are added in a fixed order, extensions, fax DIDs, email, then address, which
        // matches the index order in UserDetailData.
        UserDetailData.Builder builder = new UserDetailData.Builder();
        if (extensions != null) {
            builder.withExtensions(extensions, getString(R.string.header_extensions));
        }
        if(dids!=null){
            builder.withDids(dids, getString(R.string.header_fax));
        }
        if (user != null) {
            // The email and address sections are added only when present; an empty address string
            // adds no section.
            if (user.getEmail() != null) {
                builder.addText(user.getEmail(), getString(R.string.header_email_addresses));
            }
            String address = LogExporter.getUserAddress(user);
            if (!address.isEmpty()) {
                builder.addAddress(address, getString(R.string.header_addresses));
            }
        }

        UserDetailData data = builder.build();
        adapter.setData(data);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Converts 1 dp and 13 dp to pixels for the divider spacing and the header text size; at a
        // display density of 2 that gives 2 and 26 pixels.
        int bottomSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        int textStart = getResources().getDimensionPixelSize(R.dimen.default_padding_left);
        float textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.sticky_header_height);
        recyclerView.addItemDecoration(new StickyHeaderDecoration(bottomSpacing, textStart, textSize, headerHeight));

        // Both observers watch the same URI, so one change there both refreshes the status and
        // reloads the extensions.
        getContext().getContentResolver().registerContentObserver(ContactUris.userExtensionUri, false, userObserver);
        getContext().getContentResolver().registerContentObserver(ContactUris.userExtensionUri, false, extensionObserver);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().getContentResolver().unregisterContentObserver(userObserver);
        getContext().getContentResolver().unregisterContentObserver(extensionObserver);
        // Closing the data releases both cursors, including any extension cursor that
        // extensionObserver swapped in.
        adapter.getData().close();
    }

    public void setPrimaryCallback(ValueCallback<String> callback) {
        primaryCallback = callback;
    }

    public void setSecondaryCallback(ValueCallback<String> callback) {
        secondaryCallback = callback;
    }

    /**
     * A non-null callback also enables the star, so this must run before onCreateView for the star
     * to appear.
     */
    public void setFavoriteCallback(ResultCallback<Integer> favoriteCallback) {
        setFavoriteEnabled(favoriteCallback != null);
        this.favoriteCallback = favoriteCallback;
    }

    @Override
    public CustomToolbar.ToolbarItem getRightItem() {
        // The cancel item is offered only when a cancel listener is set; there is never a left
        // item.
        if (cancelListener != null) {
            return new CustomToolbar.ToolbarItem("Cancel", cancelListener);
        }
        return null;
    }

    @Override
    public CustomToolbar.ToolbarItem getLeftItem() {
        return null;
    }

    /**
     * Status 100 shows as available, 200 as unavailable, and any other value as unknown.
     */
    private void updateStatusIcon(int status) {
        switch (status) {
            case 100:
                statusIcon.setUserStatus(UserStatusIcon.UserStatus.AVAILABLE);
                break;
            case 200:
                statusIcon.setUserStatus(UserStatusIcon.UserStatus.UNAVAILABLE);
                break;
            default:
                statusIcon.setUserStatus(UserStatusIcon.UserStatus.UNKNOWN);
        }
    }

    private void updateStatusMessage(String message) {
        // A null or empty message hides the view instead of leaving a blank line.
        if (!TextUtils.isEmpty(message)) {
            statusMessageView.setText(message);
            statusMessageView.setVisibility(View.VISIBLE);
        } else {
            statusMessageView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitle() {
        return "";
    }
}
