/*
 * Fills in PagerFragment for a directory flow: page types 0 to 3 map to a contact picker, a
 * contact list, a user detail page and an overridable default page. bindPage hands each page its
 * arguments, data source and the listeners and flags stored through the setters. Binding runs on
 * each instantiateItem, so a value set later reaches a page only when that page is instantiated
 * again; the menu listener is read only in onCreateView. The first page is type 0 with a title
 * argument, and isDismissible turns a back press into a page-back while more than one page exists.
 */
package com.elromex.starcommon.ui.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elromex.starcommon.R;
import com.elromex.starcommon.ui.contacts.ContactPickerFragment;
import com.elromex.starcommon.ui.contacts.list.ContactsFragment;
import com.elromex.starcommon.ui.pager.basic.BasicPageFragment;
import com.elromex.starcommon.ui.userdetail.UserDetailFragment;
import com.elromex.starcommon.ui.widget.CustomToolbar;
import com.elromex.starcommon.ui.widget.BackPressGuard;
import com.elromex.starcommon.ui.widget.ResultCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ToolbarPagerFragment extends PagerFragment implements BackPressGuard {
	private static final Logger log = LoggerFactory.getLogger(PagerFragment.class);

	private ValueCallback<String> contactPickListener;
	private ValueCallback<String> phoneClickListener;
	private ValueCallback<String> faxClickListener;
	private ResultCallback<Integer> favoriteListener;
	private View.OnClickListener menuClickListener;
	private View.OnClickListener backClickListener;

	private boolean hideStatus;
	private boolean hideFavorite;

	@Override
	protected PageFragment createPage(int pageType) {
		// Types outside 0 to 3 throw IllegalArgumentException; this numbering must match bindPage
		// and the types passed to onNewPage.
		switch (pageType) {
			case 0:
				return new ContactPickerFragment();
			case 1:
				return new ContactsFragment();
			case 2:
				return new UserDetailFragment();
			case 3:
				return createDefaultPage();
			default:
				throw new IllegalArgumentException("Wrong fragment type: " + pageType);
		}
	}

	@Override
	protected void bindPage(int pageType, PageFragment fragment, Bundle args) {
		// Each case casts to the class createPage returns for that type, so the two switches must
		// stay in step or the cast throws ClassCastException.
		switch (pageType) {
			case 0: {
				ContactPickerFragment directoryFragment = (ContactPickerFragment) fragment;
				directoryFragment.applyPageState(args);
				directoryFragment.setDataSource(createPickerDataSource());
				directoryFragment.setCancelListener(backClickListener);
				directoryFragment.setSelectionListener(contactPickListener);
				break;
			}
			case 1: {
				ContactsFragment contactsFragment = (ContactsFragment) fragment;
				contactsFragment.applyPageState(args);
				contactsFragment.setCancelListener(backClickListener);
				contactsFragment.setSource(createContactsDataSource());
				// hideStatus and hideFavorite are read at bind time, so changing them affects only
				// pages bound afterwards.
				contactsFragment.setHideStatus(hideStatus);
				break;
			}
			case 2: {
				UserDetailFragment userDetailFragment = (UserDetailFragment) fragment;
				userDetailFragment.applyPageState(args);
				userDetailFragment.setPrimaryCallback(phoneClickListener);
				userDetailFragment.setSecondaryCallback(faxClickListener);
				userDetailFragment.setCancelListener(backClickListener);
				userDetailFragment.setHideStatus(hideStatus);
				userDetailFragment.setHideFavorite(hideFavorite);
				userDetailFragment.setFavoriteCallback(favoriteListener);
				break;
			}
			case 3: {
				// Type 3 hands both creation and binding to overridable hooks.
				bindDefaultPage(fragment, args);
				break;
			}
			default:
				throw new IllegalArgumentException("Wrong fragment type: " + pageType);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	              Bundle savedInstanceState) {
		// The toolbar exists only after super.onCreateView, so the menu listener is attached here
		// and must be set before the view is created.
		View root = super.onCreateView(inflater, container, savedInstanceState);
		CustomToolbar toolbar = (CustomToolbar) getToolbar();
		toolbar.setOnMenuClickListener(menuClickListener);
		return root;
	}

	@Override
	protected int getFirstPageType() {
		// Type 0 is the contact picker.
		return 0;
	}

	@Override
	protected Bundle createPageArgs() {
		Bundle args = new Bundle();
		// These arguments become page 0's state in PagerFragment.onCreate on a fresh start.
		args.putString("title", getString(R.string.title_directory));
		return args;
	}

	/**
	 * If this is overridden, bindDefaultPage must be overridden too, because it casts to
	 * BasicPageFragment.
	 */
	protected PageFragment createDefaultPage() {
		return new BasicPageFragment();
	}

	protected void bindDefaultPage(PageFragment fragment, Bundle args) {
		BasicPageFragment pageFragment = (BasicPageFragment) fragment;
		pageFragment.applyPageState(args);
		pageFragment.setPrimaryCallback(phoneClickListener);
		pageFragment.setCancelListener(backClickListener);
	}

	/**
	 * Called each time a type 0 page is bound, so it can run more than once for the same page.
	 */
	protected abstract ContactPickerFragment.DataSource createPickerDataSource();

	/**
	 * Called each time a type 1 page is bound.
	 */
	protected abstract ContactsFragment.ContactsDataSource createContactsDataSource();

	/**
	 * Listeners are only stored here; they reach a page the next time that page is bound.
	 */
	public void setContactPickListener(ValueCallback<String> contactPickListener) {
		this.contactPickListener = contactPickListener;
	}

	public void setPhoneClickListener(ValueCallback<String> phoneClickListener) {
		this.phoneClickListener = phoneClickListener;
	}

	public void setFaxClickListener(ValueCallback<String> faxClickListener) {
		this.faxClickListener = faxClickListener;
	}

	public void setFavoriteListener(ResultCallback<Integer> favoriteListener) {
		this.favoriteListener = favoriteListener;
	}

	public void setMenuClickListener(View.OnClickListener menuClickListener) {
		this.menuClickListener = menuClickListener;
	}

	/**
	 * Sets the listener of the pages' "Cancel" toolbar items; without one they show none.
	 */
	public void setBackListener(View.OnClickListener backClickListener) {
		this.backClickListener = backClickListener;
	}

	@Override
	public boolean isDismissible() {
		// Returns true after handling the press as a page-back, including when the current page
		// consumes it; false means nothing was handled here.
		if (canGoBack()) {
			goBack();
			return true;
		}
		return false;
	}

	public void setHideStatus(boolean hideStatus) {
		this.hideStatus = hideStatus;
	}

	public void setHideFavorite(boolean hideFavorite) {
		this.hideFavorite = hideFavorite;
	}
}
