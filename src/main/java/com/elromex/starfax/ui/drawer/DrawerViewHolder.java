/*
 * Binds a navigation drawer layout: it fills a RecyclerView of menu entries through a MenuAdapter
 * and shows the user name, logout and settings rows. This holder passes menu items, the index
 * listener and selection requests straight to the adapter, which owns selection and row clicks.
 * The logout and settings rows get fixed forwarding listeners in the constructor. Those listeners
 * read logoutClickListener and settingsClickListener at click time, so callers can set, replace or
 * clear them at any point without touching the views.
 */
package com.elromex.starfax.ui.drawer;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elromex.starcommon.fonticon.FontIconDrawable;
import com.elromex.starcommon.ui.widget.ExtensionStatusIcon;
import com.elromex.starcommon.ui.widget.UserStatusIcon;
import com.elromex.starfax.R;
import com.elromex.starfax.ui.imaging.IndexListener;
import com.elromex.starfax.ui.widget.ListDividerDecoration;

import java.util.List;

public class DrawerViewHolder {
    /**
     * Created with the field so it exists before the constructor attaches it to the list; it holds
     * all menu items and selection state.
     */
    private final MenuAdapter menuAdapter = new MenuAdapter();
    private final ExtensionStatusIcon extensionStatusIcon;
    private final UserStatusIcon userStatusIcon;
    private final TextView usernameView;
    private final TextView statusView;
    private final TextView logoutView;
    private final TextView settingsView;
    /**
     * Read by LogoutClickListener on every click, and a null value means logout taps are ignored;
     * package visibility lets that listener reach it.
     */
    View.OnClickListener logoutClickListener;
    /**
     * Read the same way by SettingsClickListener; null means settings taps do nothing.
     */
    View.OnClickListener settingsClickListener;

    public DrawerViewHolder(View view) {
        final RecyclerView menuItems = (RecyclerView) view.findViewById(R.id.menu_items);
        // A RecyclerView draws no rows until it has a layout manager; this one lays the entries
        // out in a single vertical column.
        menuItems.setLayoutManager(new LinearLayoutManager(view.getContext()));
        menuItems.setAdapter(menuAdapter);
        Drawable divider = ContextCompat.getDrawable(view.getContext(), R.drawable.list_divider);

        menuItems.addItemDecoration(new ListDividerDecoration(divider));

        usernameView = (TextView) view.findViewById(R.id.username);
        statusView = (TextView) view.findViewById(R.id.status);
        userStatusIcon = (UserStatusIcon) view.findViewById(R.id.user_status);
        extensionStatusIcon = (ExtensionStatusIcon) view.findViewById(R.id.extension_status);

        logoutView = (TextView) view.findViewById(R.id.logout);
        logoutView.setCompoundDrawables(
                FontIconDrawable.create(view.getContext(), R.xml.fi_logout), null, null, null);
        // The row gets a forwarding listener rather than a caller's listener, so
        // setLogoutClickListener works whether it is called before or after construction.
        logoutView.setOnClickListener(LogoutClickListener.create(this));

        settingsView = (TextView) view.findViewById(R.id.settings);
        settingsView.setCompoundDrawables(
                FontIconDrawable.create(view.getContext(), R.xml.fi_settings), null, null, null);
        settingsView.setOnClickListener(SettingsClickListener.create(this));

    }

    public void setMenuItems(List<MenuItem> menuItems) {
        menuAdapter.setItems(menuItems);
    }

    public List<MenuItem> getMenuItems() {
        return menuAdapter.getItems();
    }

    public void setUsername(String username) {
        usernameView.setText(username);
    }

    public void setMenuListener(IndexListener listener) {
        menuAdapter.setListener(listener);
    }

    /**
     * The adapter ignores the request for a disabled item and also reports the index to the
     * listener given to setMenuListener.
     */
    public void selectMenuItem(int index) {
        menuAdapter.selectPosition(index);
    }

    public void setLogoutClickListener(View.OnClickListener listener) {
        logoutClickListener = listener;
    }

    public void setSettingsClickListener(View.OnClickListener listener) {
        settingsClickListener = listener;
    }
}
