package com.elromex.starcommon.ui.pager.pages;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elromex.starcommon.R;
import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starcommon.models.User;
import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.ui.pager.PageFragment;
import com.elromex.starcommon.ui.selectable.adapter.UserListAdapter;
import com.elromex.starcommon.ui.widget.CustomToolbar;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Page of the favorite users. A tap opens the user's page; the button revealed by swiping a row
 * left removes that user from the favorites, and the toolbar's "Edit" (or a long press) starts a
 * selection whose users "Remove" takes out. Removed users go to the selection listener by id.
 */
public class ContactsListPage extends PageFragment implements CustomToolbar.ToolbarItemProvider, CustomToolbar.TitleProvider {

	/**
	 * Receives the ids (Integer) of the users to remove from the favorites.
	 */
	public interface SelectionListener {
		/**
		 * The list holds Integer user ids even though it is declared raw; the page only ever
		 * passes a List<Integer>.
		 */
		void onUsersSelected(List ids);
	}

	private String title;
	private SelectionListener selectionListener;
	private UserListAdapter adapter;
	private RecyclerViewSwipeManager swipeManager;
	private RecyclerViewTouchActionGuardManager touchGuardManager;
	/**
	 * One instance is kept so updateEditItem can retitle the item the toolbar already holds.
	 */
	private final CustomToolbar.ToolbarItem editItem = new CustomToolbar.ToolbarItem("Edit", v -> onEditClicked());

	/**
	 * Reloads the list when the favorite ids or the users change.
	 */
	private final ContentObserver favoritesObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// The adapter is set only in onCreateView and the context is null once the fragment is
			// detached, so changes outside that span are ignored.
			if (adapter != null && getContext() != null) {
				reload();
			}
		}
	};

	@Override
	public void applyPageState(Bundle args) {
		// A missing "title" argument gives an empty title rather than null.
		title = args.getString("title", "");
	}

	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public CustomToolbar.ToolbarItem getLeftItem() {
		return null;
	}

	@Override
	public CustomToolbar.ToolbarItem getRightItem() {
		return editItem;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_base_page_with_recycler, container, false);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		adapter = new UserListAdapter();
		adapter.setCursor(loadFavorites());
		// Leaving selection mode also lets rows be swiped open.
		adapter.setSelectionMode(false);
		adapter.setTapListener(user -> openUser(user));
		// The swipe-revealed button removes just that row's user.
		adapter.setItemClickListener(user -> removeFavorites(Collections.singletonList(user.getId())));
		// Long presses arrive as row positions.
		adapter.setCheckedListener(this::selectUser);
		adapter.setCountListener(this::updateEditItem);

		touchGuardManager = new RecyclerViewTouchActionGuardManager();
		// Vertical scroll touches are taken while a swipe animation runs, so rows do not scroll
		// under a swipe in progress.
		touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
		touchGuardManager.setEnabled(true);
		swipeManager = new RecyclerViewSwipeManager();
		// The list gets the swipe manager's wrapper, not the adapter itself; rows are swipeable
		// only through it.
		recyclerView.setAdapter(swipeManager.createWrappedAdapter(adapter));
		// The guard is attached before the swipe manager, so its touch listener is consulted
		// first.
		touchGuardManager.attachRecyclerView(recyclerView);
		swipeManager.attachRecyclerView(recyclerView);

		// Watches the "FavoriteUserIds" key in the "local" store; onDestroyView unregisters it.
		SettingsStore.registerObserver(getContext(), "FavoriteUserIds", "local", favoritesObserver);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		SettingsStore.unregisterObserver(getContext(), favoritesObserver);
		// Releasing unhooks the managers from the list. The list keeps its adapter, so the adapter
		// never closes its cursor itself and it is closed here.
		swipeManager.release();
		touchGuardManager.release();
		IterableCursor<User> cursor = adapter.getCursor();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	private IterableCursor<User> loadFavorites() {
		Context context = getContext();
		List<Integer> ids = new SettingsManager(context).getFavoriteUserIds();
		IterableCursor<User> cursor = new ContactsDatabase(context).getUsersByIds(ids);
		// The cursor watches the users, so status changes reload the list too.
		cursor.registerContentObserver(favoritesObserver);
		return cursor;
	}

	final void reload() {
		adapter.setCursor(loadFavorites());
		adapter.notifyDataSetChanged();
	}

	final void openUser(User user) {
		Bundle args = new Bundle();
		args.putInt("userID", user.getId());
		// Opens page 2 with the user's id under "userID".
		getPagerCallback().onNewPage(2, args);
	}

	/**
	 * Only starts a selection; a long press while already selecting changes nothing.
	 */
	final void selectUser(int position) {
		// A long press starts a selection holding the pressed row.
		if (!adapter.isSelectionMode()) {
			adapter.setSelectionMode(true);
			adapter.addSelectedIds(Collections.singletonList(position));
		}
	}

	final void updateEditItem(int count) {
		if (adapter.isSelectionMode()) {
			// With nothing selected the button reads "Done" and leaves selection without removing
			// anything.
			editItem.setTitle(count > 0 ? "Remove" : "Done");
		} else {
			editItem.setTitle("Edit");
		}
	}

	final void onEditClicked() {
		if (adapter == null) {
			return;
		}

		if (!adapter.isSelectionMode()) {
			// A row left swiped open is closed before check boxes are shown.
			adapter.closeOpenItem();
			adapter.setSelectionMode(true);
			// Selection mode is already on, so this sets "Done".
			updateEditItem(0);
			return;
		}

		// The adapter keeps the selection as row positions, so they are turned into user ids.
		List<Integer> ids = new ArrayList<>();
		IterableCursor<User> cursor = adapter.getCursor();
		for (Integer position : adapter.getSelectedIds()) {
			// Positions refer to the current cursor, so they are resolved before removeFavorites
			// loads a new one.
			ids.add(cursor.get(position).getId());
		}
		// Selection mode is turned off first, so updateEditItem sets "Edit".
		adapter.setSelectionMode(false);
		updateEditItem(0);
		if (!ids.isEmpty()) {
			removeFavorites(ids);
			// removeFavorites has already set the new cursor, so the refresh shows it.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The list is reloaded at once, so a row removal announced by the adapter right after matches
	 * the new cursor.
	 */
	final void removeFavorites(List<Integer> ids) {
		adapter.closeOpenItem();
		// A listener takes over the removal; only without one are the ids removed from the
		// settings here.
		if (selectionListener != null) {
			selectionListener.onUsersSelected(ids);
		} else {
			new SettingsManager(getContext()).removeFavoriteUserIds(ids);
		}
		adapter.setCursor(loadFavorites());
	}
}
