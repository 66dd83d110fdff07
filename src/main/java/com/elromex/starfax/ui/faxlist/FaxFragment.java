/*
 * Runs the fax screen: a two-tab pager of FaxListFragment pages (received and sent), a toolbar
 * with an edit toggle, and a BarSwitcher that swaps between the send bar, the gallery/photo bar
 * and the selection action bar. A loader sets hasFaxNumber from the user's DIDs; that flag gates
 * sending and forwarding and picks the send button text. Checking the edit toggle by a click
 * starts selection mode on the current page, and unchecking it from any path returns to the send
 * bar and ends selection mode. countListener follows the primary page and shows or hides the edit
 * toggle by that page's item count.
 */
package com.elromex.starfax.ui.faxlist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elromex.starcommon.analytics.AnalyticsDispatcher;
import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starcommon.fonticon.FontIconButton;
import com.elromex.starcommon.fonticon.FontIconDrawable;
import com.elromex.starcommon.models.UserDid;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.ui.widget.BackPressGuard;
import com.elromex.starcommon.ui.widget.LetterSpacingTextView;
import com.elromex.starfax.R;
import com.elromex.starfax.util.notification.FaxNotifier;
import com.elromex.starfax.loader.CursorResultLoader;
import com.elromex.starfax.loader.LoaderResult;
import com.elromex.starfax.ui.imaging.DrawerHost;
import com.elromex.starfax.ui.widget.BarSwitcher;
import com.elromex.starfax.ui.widget.SlidingTabLayout;
import com.elromex.starfax.ui.widget.ToggleTextButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FaxFragment extends SendFaxPickerFragment implements BackPressGuard {
    private static final Logger log = LoggerFactory.getLogger(FaxFragment.class);
    /**
     * False until the DID loader reports a non-empty result; a null result leaves it unchanged.
     */
    private boolean hasFaxNumber;

    /**
     * These views are set in onCreateView. The loader callback dereferences barSwitcher and
     * sendFaxButton, so it depends on onCreateView having already run.
     */
    FaxPagerAdapter pagerAdapter;
    ToggleTextButton editButton;
    BarSwitcher barSwitcher;
    private TextView sendFaxButton;
    protected FontIconButton deleteButton;

    /**
     * Stays null when the host activity is not a DrawerHost; onConfigurationChanged checks for
     * that.
     */
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;

    @Override
    public void onStart() {
        super.onStart();
        // Every time the screen starts, notifications 1, 2 and 3 are cancelled, along with the
        // remembered ids below.
        FaxNotifier.cancelNotification(getContext(), 1);
        FaxNotifier.cancelNotification(getContext(), 2);
        FaxNotifier.cancelNotification(getContext(), 3);
        // Forget the last fax ids remembered for notifications
        new SettingsStore(getContext()).removeKey("LastReceivedFaxesId", "notification");
        new SettingsStore(getContext()).removeKey("LastSentFaxesId", "notification");
        new SettingsStore(getContext()).removeKey("LastSentErrorFaxesId", "notification");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loader 1 queries the DIDs of the stored user in the background; its result decides
        // whether the user has a fax number.
        getLoaderManager().initLoader(1, null, new android.support.v4.app.LoaderManager.LoaderCallbacks<LoaderResult<IterableCursor<UserDid>>>() {

            @Override
            public android.support.v4.content.Loader<LoaderResult<IterableCursor<UserDid>>> onCreateLoader(int id, Bundle args) {
                log.debug("onCreateLoader, id: {}", id);
                return new CursorResultLoader<UserDid>(getContext()) {
                    @Override
                    protected IterableCursor<UserDid> query(CancellationSignal signal) {
                        log.debug("loadDataInBackground");
                        SettingsStore store = new SettingsStore(getContext());
                        // A missing UserID reads as 0, and the query still runs with that value.
                        int userId = store.getInt("UserID", "local", 0);
                        return new ContactsDatabase(getContext()).queryUserDidsByUserId(userId, signal);
                    }
                };
            }

            @Override
            public void onLoadFinished(android.support.v4.content.Loader<LoaderResult<IterableCursor<UserDid>>> loader, LoaderResult<IterableCursor<UserDid>> data) {
                log.debug("onLoadFinished");
                // A null result or null cursor changes nothing: hasFaxNumber keeps its last value
                // and the button text is not refreshed.
                if (data != null && data.data != null) {
                    hasFaxNumber = !data.data.isEmpty();
                    if (!hasFaxNumber) {
                        // Losing the fax number while the gallery/photo bar is up sends the user
                        // back to the send bar, because sendFax would no longer allow that bar.
                        if (barSwitcher.getCurrentVisibleBarId() == R.id.barGalleryPhoto) {
                            barSwitcher.switchToBar(R.id.barSendFax);
                        }
                    }
                    updateSendButtonText();
                }
            }

            @Override
            public void onLoaderReset(android.support.v4.content.Loader<LoaderResult<IterableCursor<UserDid>>> loader) {
                log.debug("onLoaderReset");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.elromex.starfax.R.layout.fragment_fax, container, false);

        pagerAdapter = new FaxPagerAdapter(getChildFragmentManager());
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // Starts at 0 to match setCurrentItem(0) below.
            private int previousPosition;

            @Override
            public void onPageSelected(int position) {
                // The screen name sent to analytics is the tab title from getPageTitle.
                AnalyticsDispatcher.getInstance().trackScreen(pagerAdapter.getPageTitle(position).toString());
                // Leaving a page ends edit mode. Through the checked-change listener, this
                // restores the send bar when the toggle was checked.
                editButton.setChecked(false);
                // Only the selected page should report counts, so the previous page's listener is
                // cleared before the new one is set.
                FaxListFragment prevFragment = (FaxListFragment) pagerAdapter.getFragment(previousPosition);
                if (prevFragment != null) {
                    prevFragment.setCountListener(null);
                }
                FaxListFragment fragment = (FaxListFragment) pagerAdapter.getFragment(position);
                if (fragment != null) {
                    fragment.setCountListener(countListener);
                }
                // instantiateItem returns the page's fragment and creates it when the adapter does
                // not hold it yet. This way the listener is attached even when getFragment
                // returned null.
                fragment = (FaxListFragment) pagerAdapter.instantiateItem(null, position);
                fragment.setCountListener(countListener);
                previousPosition = position;
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // Opens on the received tab, position 0.
        viewPager.setCurrentItem(0);

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setTabViewFactory(new SlidingTabLayout.ViewFactory() {
            @Override
            public View createView(Context context) {
                LetterSpacingTextView tabTextView = new LetterSpacingTextView(context);
                tabTextView.setGravity(Gravity.CENTER);
                tabTextView.setTypeface(Typeface.DEFAULT_BOLD);
                tabTextView.setAllCaps(true);
                TypedValue letterSpacingValue = new TypedValue();
                context.getResources().getValue(com.elromex.starfax.R.dimen.btn_letter_spacing, letterSpacingValue, true);
                tabTextView.setLetterSpacing(letterSpacingValue.getFloat());
                // Converts 16 dp to pixels for this screen; at a density of 2.0 that gives 32 px
                // of padding on every side.
                int paddingPx = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics()));
                tabTextView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                tabTextView.setBackgroundResource(R.drawable.tab_background);
                return tabTextView;
            }
        });
        slidingTabLayout.setViewPager(viewPager);

        slidingTabLayout.setOnTabClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab clicks are logged with the tab's visible text as the event name.
                String eventName = ((TextView) v).getText().toString();
                AnalyticsDispatcher.getInstance().trackEvent(eventName);
            }
        });

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(FontIconDrawable.create(getContext(), com.elromex.starfax.R.xml.fi_menu));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only logs the event. When a drawer toggle is created below,
                // ActionBarDrawerToggle installs its own navigation click handler on this toolbar.
                AnalyticsDispatcher.getInstance().trackEvent("Menu");
            }
        });
        ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        setActionBarTitle(getString(R.string.title_fax));

        // The drawer toggle exists only when the host activity offers a drawer. It is registered
        // as a drawer listener here and removed in onDestroyView.
        if (getActivity() instanceof DrawerHost) {
            DrawerHost drawerHost = (DrawerHost) getActivity();
            drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(getActivity(), drawerHost.getDrawer(), toolbar, 0, 0);
            drawerHost.addDrawerListener(drawerToggle);
        }

        editButton = (ToggleTextButton) view.findViewById(com.elromex.starfax.R.id.toolbar_edit_button);
        editButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only unchecking acts here, because checking is handled in the click listener.
                // That split lets sendFax set the toggle checked while keeping the gallery/photo
                // bar instead of the action bar.
                if (!isChecked) {
                    barSwitcher.switchToBar(R.id.barSendFax);
                    Fragment fragment = pagerAdapter.getCurrentFragment();
                    if (fragment instanceof SelectionModeListener) {
                        ((SelectionModeListener) fragment).setSelectionMode(false);
                    }
                    setActionBarTitle(getString(R.string.title_fax));
                }
            }
        });


        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event name is the off-text when the toggle reads checked at click time, and
                // the on-text otherwise.
                AnalyticsDispatcher.getInstance().trackEvent(editButton.isChecked() ? editButton.getTextOff() : editButton.getTextOn());
                if (editButton.isChecked()) {
                    barSwitcher.switchToBar(R.id.barWithActionButtons);
                    Fragment fragment = pagerAdapter.getCurrentFragment();
                    if (fragment instanceof SelectionModeListener) {
                        ((SelectionModeListener) fragment).setSelectionMode(true);
                    }
                }
            }
        });

        // Assigned after the listeners above, which read barSwitcher only when they fire.
        barSwitcher = (BarSwitcher) view.findViewById(com.elromex.starfax.R.id.barSwitcher);

        sendFaxButton = (TextView) view.findViewById(R.id.btnSendFax);
        sendFaxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFax();
            }
        });

        view.findViewById(R.id.galleryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsDispatcher.getInstance().trackEvent("Gallery");
                openGallery();
                editButton.setChecked(false);
            }
        });

        view.findViewById(R.id.photoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsDispatcher.getInstance().trackEvent("Photo");
                openCamera();
                editButton.setChecked(false);
            }
        });

        deleteButton = (FontIconButton) view.findViewById(R.id.buttonDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsDispatcher.getInstance().trackEvent("Delete");
                // Edit mode ends only when deleteSelectedFaxes returns true; false leaves the
                // selection as it is.
                if (((FaxListFragment) pagerAdapter.getCurrentFragment()).deleteSelectedFaxes()) {
                    editButton.setChecked(false);
                }
            }
        });


        view.findViewById(R.id.buttonForward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward();
            }
        });


        view.findViewById(R.id.buttonDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is downloaded here. The current list only gets a listener, and edit mode
                // ends when that list calls onDownload.
                AnalyticsDispatcher.getInstance().trackEvent("Download");
                ((FaxListFragment)pagerAdapter.getCurrentFragment()).setDownloadListener(new FaxListFragment.DownloadListener() {
                    @Override
                    public void onDownload() {
                        editButton.setChecked(false);
                    }
                });

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same DrawerHost check as onCreateView, so only a toggle that was registered is
        // removed.
        if (getActivity() instanceof DrawerHost) {
            ((DrawerHost) getActivity()).removeDrawerListener(drawerToggle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    private FaxListFragment.CountListener countListener = new FaxListFragment.CountListener() {
        // True only for the very first count report. The listener is shared by both tabs, so later
        // tabs never see it true.
        boolean first = true;

        @Override
        public void onCountChanged(int count) {
            if (count > 0) {
                showEditButton();
            } else {
                // An empty list hides the toggle: the first report hides it at once and later
                // reports fade it. For example, an initial load with 0 faxes sets alpha 0
                // directly, while deleting the last fax later animates to 0.
                hideEditButton(!first);
            }
            first = false;
        }
    };

    @Override
    public boolean isDismissible() {
        // A back press while editing is consumed by leaving edit mode and returning true;
        // otherwise the method returns false.
        if (editButton.isChecked()) {
            editButton.setChecked(false);
            return true;
        }

        return false;
    }

    private void updateSendButtonText() {
        // The text depends on hasFaxNumber and is refreshed each time the DID loader reports.
        sendFaxButton.setText(hasFaxNumber
                ? R.string.btn_send_fax
                : R.string.btn_send_fax_no_fax_number);
    }

    final void sendFax() {
        AnalyticsDispatcher.getInstance().trackEvent("Send Fax");
        // With a number, the gallery/photo bar appears and the toggle is checked, so a back press
        // or unchecking returns to the send bar. Without a number, the dialog explains why nothing
        // happens.
        if (hasFaxNumber) {
            barSwitcher.switchToBar(R.id.barGalleryPhoto);
            editButton.setChecked(true);
            setActionBarTitle(getString(R.string.title_select_fax_location));
        } else {
            showNoFaxNumberDialog();
        }
    }

    /**
     * Runs the action of the bottom bar button passed in; buttons are told apart by their id.
     */
    final void onButtonClick(View view) {
        // Performs the same actions as the click listeners set in onCreateView; an id without a
        // case does nothing.
        switch (view.getId()) {
            case R.id.btnSendFax:
                sendFax();
                break;
            case R.id.galleryButton:
                AnalyticsDispatcher.getInstance().trackEvent("Gallery");
                openGallery();
                editButton.setChecked(false);
                break;
            case R.id.photoButton:
                AnalyticsDispatcher.getInstance().trackEvent("Photo");
                openCamera();
                editButton.setChecked(false);
                break;
            case R.id.buttonDelete:
                AnalyticsDispatcher.getInstance().trackEvent("Delete");
                if (((FaxListFragment) pagerAdapter.getCurrentFragment()).deleteSelectedFaxes()) {
                    editButton.setChecked(false);
                }
                break;
            case R.id.buttonForward:
                forward();
                break;
            case R.id.buttonDownload:
                AnalyticsDispatcher.getInstance().trackEvent("Download");
                ((FaxListFragment) pagerAdapter.getCurrentFragment()).setDownloadListener(new FaxListFragment.DownloadListener() {
                    @Override
                    public void onDownload() {
                        editButton.setChecked(false);
                    }
                });
                break;
        }
    }

    final void forward() {
        AnalyticsDispatcher.getInstance().trackEvent("Forward");
        if (hasFaxNumber) {
            // Forwarding also needs a fax number, and edit mode ends only when
            // forwardSelectedFaxes returns true.
            if (((FaxListFragment) pagerAdapter.getCurrentFragment()).forwardSelectedFaxes()) {
                editButton.setChecked(false);
            }
        } else {
            showNoFaxNumberDialog();
        }
    }

    private void setActionBarTitle(String text) {
        android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
        // With no action bar, the title is left as it is.
        if (actionBar != null) {
            actionBar.setTitle(text);
        }
    }

    /**
     * Shows the title a tab's list reports, such as its selected count, only while that tab is the
     * one on screen.
     */
    final void onTabTitleChanged(int position, String title) {
        // A page's title is applied only if that page is the adapter's current fragment.
        // pagerAdapter is null before onCreateView, so such an update is dropped.
        if (pagerAdapter != null && pagerAdapter.getFragment(position) == pagerAdapter.getCurrentFragment()) {
            setActionBarTitle(title);
        }
    }

    private void showEditButton() {
        editButton.setEnabled(true);
        editButton.animate().alpha(1f).start();
    }

    private void hideEditButton(boolean animated) {
        // Disabled immediately so it cannot be tapped while it fades out.
        editButton.setEnabled(false);
        if (animated) {
            editButton.animate().alpha(0f).start();
        } else {
            editButton.setAlpha(0f);
        }
    }

    private void showNoFaxNumberDialog() {
        // The dialog only informs; OK dismisses it and nothing else changes.
        new android.support.v7.app.AlertDialog.Builder(getContext())
                .setMessage(R.string.dialog_msg_no_fax_number)
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Pager adapter that remembers its live fragments by position and the current primary
     * fragment, so FaxFragment can reach pages without going through the fragment manager.
     */
    class FaxPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        /**
         * Filled in instantiateItem and cleared in destroyItem, so it holds only the pages the
         * adapter currently keeps.
         */
        private SparseArray<Fragment> fragments = new SparseArray<>();

        private Fragment currentFragment;

        public FaxPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        public Fragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragments.remove(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The primary page becomes currentFragment and receives countListener. The cast relies
            // on getItem creating only FaxListFragment pages.
            currentFragment = (Fragment) object;
            ((FaxListFragment) currentFragment).setCountListener(countListener);
        }

        @Override
        public Fragment getItem(int position) {
            FaxListFragment fragment = new FaxListFragment();
            Bundle args = new Bundle();
            // Each tab passes its folder ids in folders_id: one id for received and two for sent.
            // Any other position throws.
            switch (position) {
                case 0:
                    args.putIntArray("folders_id", new int[]{-1});
                    fragment.setArguments(args);
                    fragment.setTitleListener(ReceivedTabListener.create(FaxFragment.this));
                    return fragment;
                case 1:
                    args.putIntArray("folders_id", new int[]{-3, -2});
                    fragment.setArguments(args);
                    fragment.setTitleListener(SentTabListener.create(FaxFragment.this));
                    return fragment;
                default:
                    throw new IllegalStateException("Wrong fragment position, position: " + position);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return FaxFragment.this.getString(R.string.title_tab_received);
                case 1:
                    return FaxFragment.this.getString(R.string.title_tab_sent);
                default:
                    throw new IllegalStateException("Wrong fragment position, position: " + position);
            }
        }

        @Override
        public int getCount() {
            // Must match the two cases handled in getItem and getPageTitle.
            return 2;
        }
    }
}
