package com.elromex.starcommon.ui.pager.basic;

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
import com.elromex.starcommon.models.Extension;
import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starcommon.syncadapters.BaseSettingsSyncAdapter;
import com.elromex.starcommon.ui.pager.PageFragment;
import com.elromex.starcommon.ui.pager.ValueCallback;
import com.elromex.starcommon.ui.selectable.adapter.ExtensionListAdapter;
import com.elromex.starcommon.ui.widget.CustomToolbar;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

/**
 * Default page of type 3, the favorite extensions. A tap hands the extension's number to the
 * primary callback, the call button opens the page of the extension's user, and the button
 * revealed by swiping a row left removes the extension from the favorites.
 */
public class BasicPageFragment extends PageFragment implements CustomToolbar.ToolbarItemProvider, CustomToolbar.TitleProvider {
	private String title;
	private ValueCallback<String> primaryCallback;
	private View.OnClickListener cancelListener;
	private ExtensionListAdapter adapter;
	private RecyclerViewSwipeManager swipeManager;
	private RecyclerViewTouchActionGuardManager touchGuardManager;

	/**
	 * Reloads the list when the favorites change.
	 */
	private final ContentObserver favoritesObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// Skips changes that come before the view is made or after the fragment is detached.
			if (adapter != null && getContext() != null) {
				// Each reload registers this observer on the new cursor as well.
				adapter.setCursor(loadFavorites());
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void applyPageState(Bundle args) {
		// An absent title shows as an empty string.
		title = args.getString("title", "");
	}

	public void setPrimaryCallback(ValueCallback<String> primaryCallback) {
		this.primaryCallback = primaryCallback;
	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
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
		if (cancelListener != null) {
			return new CustomToolbar.ToolbarItem("Cancel", cancelListener);
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_base_page_with_recycler, container, false);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		adapter = new ExtensionListAdapter();
		adapter.setCursor(loadFavorites());
		// Outside selection mode rows can be swiped open.
		adapter.setSelectionMode(false);
		adapter.setTapListener(extension -> {
			if (primaryCallback != null) {
				// The number is passed on as it is, null included.
				primaryCallback.accept(extension.getNumber());
			}
		});
		adapter.setCallListener(this::openUser);
		// This listener belongs to the button revealed by swiping a row left.
		adapter.setItemClickListener(extension -> removeFavorite(extension));

		touchGuardManager = new RecyclerViewTouchActionGuardManager();
		// Vertical scrolling is blocked while a swipe animation runs.
		touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
		touchGuardManager.setEnabled(true);
		swipeManager = new RecyclerViewSwipeManager();
		// The list gets the swipe manager's wrapper, not the adapter itself; the adapter is still
		// the one this page updates.
		recyclerView.setAdapter(swipeManager.createWrappedAdapter(adapter));
		touchGuardManager.attachRecyclerView(recyclerView);
		swipeManager.attachRecyclerView(recyclerView);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The list keeps its adapter, so the adapter never closes its cursor itself.
		swipeManager.release();
		touchGuardManager.release();
		// The last cursor given to the adapter is closed here, after the managers are released.
		IterableCursor<Extension> cursor = adapter.getCursor();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	private IterableCursor<Extension> loadFavorites() {
		// A new database helper per load; the returned cursor is closed by this page in
		// onDestroyView.
		IterableCursor<Extension> cursor = new ContactsDatabase(getContext()).getFavoriteExtensions();
		cursor.registerContentObserver(favoritesObserver);
		return cursor;
	}

	final void openUser(Integer userId) {
		Bundle args = new Bundle();
		// Page type 2 gets the user id under the key "userID".
		args.putInt("userID", userId);
		getPagerCallback().onNewPage(2, args);
	}

	/**
	 * The list is reloaded at once, so the row removal the adapter announces right after matches
	 * the new cursor. The settings sync then sends the favorites to the server.
	 */
	final void removeFavorite(Extension extension) {
		Context context = getContext();
		// The swiped-open row is closed before its data goes away.
		adapter.closeOpenItem();
		new ContactsDatabase(context).deleteFavorite(extension.getNumber());
		adapter.setCursor(loadFavorites());
		// Marked unsynced first, so the requested sync sends the new favorites.
		SettingsManager.setSettingsSynced(context, false);
		BaseSettingsSyncAdapter.requestSync(context);
	}
}
