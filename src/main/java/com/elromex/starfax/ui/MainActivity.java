/*
 * Hosts the main screen, a navigation drawer whose three items (contacts, phone, faxes) either
 * swap the fragment in R.id.content or launch an external app; the chosen action waits in
 * pendingAction until the drawer has finished closing. A background loader of the current user's
 * UserDid rows sets hasFaxNumber, which decides whether tapping a contact's fax number offers a
 * gallery/camera picker or only a message. Logout shows a blocking progress dialog and waits for a
 * local completion broadcast before switching to LoginActivity. Files shared in through
 * ACTION_SEND or ACTION_SEND_MULTIPLE are resolved to paths, filtered against the app's data
 * directory and passed to SendFaxActivity.
 */
package com.elromex.starfax.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elromex.starcommon.analytics.AnalyticsDispatcher;
import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starcommon.models.User;
import com.elromex.starcommon.models.UserDid;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.ui.BaseActivity;
import com.elromex.starcommon.ui.widget.BackPressGuard;
import com.elromex.starcommon.ui.widget.LogoutDialogFragment;
import com.elromex.starcommon.ui.widget.ProgressDialogFragment;
import com.elromex.starcommon.utils.LogExporter;
import com.elromex.starfax.R;
import com.elromex.starfax.account.AccountSettings;
import com.elromex.starfax.loader.CursorResultLoader;
import com.elromex.starfax.loader.LoaderResult;
import com.elromex.starfax.syncadapters.FaxesSyncAdapter;
import com.elromex.starfax.ui.contacts.ContactsFragment;
import com.elromex.starfax.ui.faxlist.FaxFragment;
import com.elromex.starfax.ui.faxlist.SendFaxPickerFragment;
import com.elromex.starfax.ui.imaging.DrawerHost;
import com.elromex.starfax.ui.imaging.MultiDrawerListener;
import com.elromex.starfax.ui.drawer.DrawerViewHolder;
import com.elromex.starfax.ui.drawer.MenuItem;
import com.elromex.starfax.ui.sendfax.SendFaxActivity;
import com.elromex.starfax.ui.settings.SettingsActivity;
import com.elromex.starfax.ui.widget.ContentNotifier;
import com.elromex.starfax.util.UriPathResolver;
import com.elromex.starfax.util.ExternalAppLauncher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the DrawerHost, so other code can register drawer listeners through the shared
 * MultiDrawerListener instead of replacing the DrawerLayout's single listener.
 */
public class MainActivity extends BaseActivity implements DrawerHost {
    private static final Logger log = LoggerFactory.getLogger(MainActivity.class);
    private DrawerViewHolder menuWidget;
    /**
     * Navigation work chosen in the drawer; set by selectMenuItem, then run and cleared either at
     * once or from onDrawerClosed, so each selection runs exactly once.
     */
    private Runnable pendingAction;

    private MultiDrawerListener drawerListener;

    DrawerLayout drawerLayout;

    /**
     * True once the loader reports at least one UserDid row for the current user; false until a
     * result arrives.
     */
    private boolean hasFaxNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The MultiDrawerListener must be installed before the addDrawerListener call below,
        // because that method delegates to this field and would otherwise hit a null reference.
        drawerLayout.setDrawerListener(drawerListener = new MultiDrawerListener());

        addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                // Only set when a selection happened while the drawer was open; clearing it after
                // running stops a later close from repeating the same navigation.
                if (pendingAction != null) {
                    runOnUiThread(pendingAction);
                    pendingAction = null;
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                AnalyticsDispatcher.getInstance().trackScreen("Menu");
            }
        });

        menuWidget = new DrawerViewHolder(findViewById(R.id.menu_drawer));
        menuWidget.setMenuItems(buildMenuItems());
        menuWidget.setMenuListener(position -> selectMenuItem(position));
        menuWidget.setLogoutClickListener(view -> showLogoutDialog(view));
        menuWidget.setSettingsClickListener(view -> openSettings(view));
        // Index 2 is the faxes entry in the order buildMenuItems produces, so that item starts
        // highlighted.
        menuWidget.selectMenuItem(2);
        User user = loadCurrentUser();
        String userDisplayName = LogExporter.getUserDisplayName(user);
        menuWidget.setUsername(userDisplayName);
        initContactsLoader();
        handleIncomingIntent(getIntent());

        /* Re-attach listener to dialog, if one was present */
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("LogoutDialogFragment");
        // A restored dialog fragment keeps none of the listeners set on the previous instance,
        // which is why it is looked up by the tag showLogoutDialog used and wired to
        // dismissAndLogout again.
        if (fragment != null) {
            ((LogoutDialogFragment) fragment).setLogoutListener(di -> dismissAndLogout(di));
        }

        // A surviving progress dialog means a logout was under way when the activity was
        // recreated; registering again lets the completion broadcast still reach this new
        // instance.
        if (getSupportFragmentManager().findFragmentByTag("LogoutProgressDialogFragment") != null) {
            registerLogoutReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLogoutReceiver();
    }

    private void initContactsLoader() {
        LoaderManager.LoaderCallbacks<LoaderResult<IterableCursor<UserDid>>> callbacks = new LoaderManager.LoaderCallbacks<LoaderResult<IterableCursor<UserDid>>>() {
            @Override
            public Loader<LoaderResult<IterableCursor<UserDid>>> onCreateLoader(int id, Bundle bundle) {
                log.debug("onCreateLoader, id: {}", id);

                return new CursorResultLoader<UserDid>(MainActivity.this) {
                    @Override
                    protected IterableCursor<UserDid> query(CancellationSignal cancellationSignal) {
                        log.debug("loadDataInBackground");
                        // Same lookup as loadCurrentUser: key UserID in scope local, with 0 when
                        // nothing is stored.
                        int userId = new SettingsStore(getContext()).getInt("UserID", "local", 0);
                        return new ContactsDatabase(getContext()).queryUserDidsByUserId(userId, cancellationSignal);
                    }
                };
            }

            @Override
            public void onLoadFinished(Loader<LoaderResult<IterableCursor<UserDid>>> loader, LoaderResult<IterableCursor<UserDid>> data) {
                log.debug("onLoadFinished");
                // A null result or cursor leaves hasFaxNumber at its previous value; otherwise any
                // row makes it true and an empty cursor makes it false.
                if (data != null && data.data != null) {
                    hasFaxNumber = !data.data.isEmpty();
                }
            }

            @Override
            public void onLoaderReset(Loader<LoaderResult<IterableCursor<UserDid>>> loader) {
                log.debug("onLoaderReset");
            }
        };

        // Loader id 0; after recreation initLoader reuses the existing loader with that id and
        // delivers its last result to these new callbacks instead of starting a fresh query.
        getSupportLoaderManager().initLoader(0, null, callbacks);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requests a faxes sync every time the activity becomes visible, not only on first
        // creation.
        FaxesSyncAdapter.requestSync(this, FaxesSyncAdapter.FAXES);
    }

    @Override
    public void addDrawerListener(DrawerLayout.DrawerListener listener) {
        drawerListener.addListener(listener);
    }

    @Override
    public void removeDrawerListener(DrawerLayout.DrawerListener listener) {
        drawerListener.removeListener(listener);
    }

    @Override
    public DrawerLayout getDrawer() {
        return drawerLayout;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment instanceof BackPressGuard) {
                // When the guard reports isDismissible as true, the press is consumed here and the
                // activity stays; only a false answer, or a fragment that is not a guard, reaches
                // the default Back handling.
                if (!((BackPressGuard) fragment).isDismissible()) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    private User loadCurrentUser() {
        int userId = new SettingsStore(this).getInt("UserID", "local", 0);
        return new ContactsDatabase(this).getUserById(userId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 12 is the composer started for a single shared file
        if (requestCode == 12) {
            // The notice is posted onto the content view's queue rather than shown at once, so it
            // runs after this callback returns; any other result code shows nothing.
            if (resultCode == Activity.RESULT_OK) {
                ContentNotifier notifier = new ContentNotifier(this);
                ViewGroup container = (ViewGroup) findViewById(android.R.id.content);
                container.post(() -> notifier.show(container));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters: positions 0, 1 and 2 are what selectMenuItem's switch and the initial
     * selectMenuItem(2) refer to.
     */
    private List<MenuItem> buildMenuItems() {
        List<MenuItem> menuItems = new ArrayList<>();
        MenuItem contacts = new MenuItem(getResources().getString(R.string.menu_contacts), R.xml.fi_contacts);
        MenuItem phone = new MenuItem(getResources().getString(R.string.menu_phone), R.xml.fi_phone, false);
        MenuItem fax = new MenuItem(getResources().getString(R.string.menu_fax), R.xml.fi_fax);

        menuItems.add(contacts);
        menuItems.add(phone);
        menuItems.add(fax);
        return menuItems;
    }

    private void selectMenuItem(int position) {
        MenuItem menuItem = menuWidget.getMenuItems().get(position);
        String title = menuItem.getTitle();
        // The item's visible title doubles as the analytics event name.
        AnalyticsDispatcher.getInstance().trackEvent(title);

        switch (position) {
            case 0:
                // Fax taps go through the hasFaxNumber check in showFaxLocationChoice, while a
                // picked contact opens the location dialog directly without that check.
                pendingAction = () -> {
                    ContactsFragment fragment = new ContactsFragment();
                    fragment.setMenuClickListener(view -> drawerLayout.openDrawer(GravityCompat.START));
                    fragment.setFaxClickListener(value -> showFaxLocationChoice(value));
                    fragment.setPhoneClickListener(value -> ExternalAppLauncher.callWithStarphone(this, value));
                    fragment.setContactPickListener(value -> showFaxLocationDialog(value));

                    getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
                    // Running pending transactions makes the replacement take effect before the
                    // runnable returns.
                    getSupportFragmentManager().executePendingTransactions();
                };
                break;
            case 1:
                // The phone item opens no fragment; it launches the external app through
                // openFaxComposer.
                pendingAction = () -> openFaxComposer();
                break;
            case 2:
                pendingAction = () -> {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content, new FaxFragment(), "FaxesTAG").commit();
                    getSupportFragmentManager().executePendingTransactions();
                };
                break;
        }

        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            // Navigation drawer didn't need to close - perform the pending action immediately.
            runOnUiThread(pendingAction);
            pendingAction = null;
        } else {
            // While the drawer is open the action waits; the close fires onDrawerClosed, which
            // runs and clears pendingAction.
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    final void openFaxComposer() {
        // Passes a null number to the same launcher a contact's phone tap uses, so the external
        // app opens with no recipient.
        ExternalAppLauncher.callWithStarphone(this, null);
    }

    private void showLogoutDialog(View view) {
        LogoutDialogFragment dialog = new LogoutDialogFragment();
        dialog.setLogoutListener(di -> dismissAndLogout(di));
        dialog.show(getSupportFragmentManager(), "LogoutDialogFragment");
    }

    private void dismissAndLogout(DialogInterface dialog) {
        dialog.dismiss();
        logout();
    }

    private void logout() {
        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        progressDialog.setTitle(getString(R.string.progress_title_logout));
        // Not cancelable, so the user cannot dismiss it while logout runs; its tag is what
        // onCreate checks to register the receiver again.
        progressDialog.setCancelable(false);
        progressDialog.show(getSupportFragmentManager(), "LogoutProgressDialogFragment");

        // Registering before AccountSettings.logout starts means a receiver is already listening
        // however soon the completion broadcast is sent.
        registerLogoutReceiver();
        new AccountSettings(this).logout();
    }

    private void registerLogoutReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("com.elromex.starfax.receiver.ACTION_LOGOUT_COMPLETED"));
    }

    private void unregisterLogoutReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    /**
     * Reacts to the local ACTION_LOGOUT_COMPLETED broadcast by opening LoginActivity and finishing
     * this activity, so Back cannot return to the main screen afterwards.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = MainActivity.this;

            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();

            AnalyticsDispatcher.getInstance().trackEvent("Logout");
        }
    };

    private void openSettings(View view) {
        AnalyticsDispatcher.getInstance().trackEvent("Settings");
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void handleIncomingIntent(Intent intent) {
        String action = intent.getAction();
        // Intents with no action do nothing; any action other than the two share actions falls
        // through the switch untouched.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        ArrayList<String> filePaths = new ArrayList<>();
        Uri fileUri;
        Intent composerIntent;
        int fileType;

        switch (action) {
            case Intent.ACTION_SEND:
                fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                String sharedPath = UriPathResolver.resolvePath(this, fileUri);
                // A refused single share returns before any composer intent is built, so nothing
                // opens.
                if (isRefusedShare(fileUri, sharedPath)) {
                    log.warn("Ignoring shared file inside application data directory");
                    return;
                }
                filePaths.add(sharedPath);

                composerIntent = new Intent(getBaseContext(), SendFaxActivity.class);
                composerIntent.putStringArrayListExtra("images_list", filePaths);
                composerIntent.putExtra("source_type", 0);

                // The declared MIME type picks file_type: application/pdf in any letter case gives
                // 1, anything else 0.
                if (intent.getType().equalsIgnoreCase("application/pdf")) {
                    fileType = 1;
                } else {
                    fileType = 0;
                }

                composerIntent.putExtra("file_type", fileType);
                // Started with request code 12 so onActivityResult can show the ContentNotifier
                // when the composer finishes with RESULT_OK.
                startActivityForResult(composerIntent, 12);
                break;

            case Intent.ACTION_SEND_MULTIPLE:
                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                // Each URI is checked on its own; refused ones are skipped and the remaining paths
                // still go to the composer.
                for (Uri uri : imageUris) {
                    String path = UriPathResolver.resolvePath(getBaseContext(), uri);
                    if (isRefusedShare(uri, path)) {
                        log.warn("Ignoring shared file inside application data directory");
                        continue;
                    }
                    filePaths.add(path);
                }

                composerIntent = new Intent(getBaseContext(), SendFaxActivity.class);
                composerIntent.putStringArrayListExtra("images_list", filePaths);
                composerIntent.putExtra("source_type", 0);
                // Multiple shares are always marked file_type 0 and started without a result, so
                // no notifier follows them.
                composerIntent.putExtra("file_type", 0);
                startActivity(composerIntent);
                break;
        }
    }

    /**
     * A content URI's path in cache/faxes is the copy that UriPathResolver made of its stream, the
     * app's own file, so it passes; paths handed in by the sending app are checked. No path (a
     * failed copy) is refused.
     */
    private boolean isRefusedShare(Uri uri, String path) {
        // With && binding tighter than ||, this reads: no path, or inside the data dir and not the
        // exempt cache copy. Example: a file URI naming a file under the data dir is refused,
        // while a content URI whose copy sits in cache/faxes passes even when the cache lies
        // inside the data dir.
        return path == null || isInAppDataDir(path) && !(ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())
                && new File(getCacheDir(), "faxes").equals(new File(path).getParentFile()));
    }

    private boolean isInAppDataDir(String path) {
        if (path == null) {
            return false;
        }
        try {
            // Canonical forms resolve ".." segments and symbolic links, so a path is compared by
            // where it really points, not by how it is spelled.
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            // The separator suffix stops sibling prefixes from matching: with data dir /d/app,
            // /d/app/f matches but /d/appx/f does not.
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as inside, which makes isRefusedShare
            // refuse it.
            return true;
        }
    }

    private void showFaxLocationChoice(final String number){
        // Without a fax number the user gets only a message with an OK button instead of the
        // gallery/camera picker.
        if (hasFaxNumber) {
            showFaxLocationDialog(number);
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.dialog_msg_no_fax_number)
                    .setPositiveButton(R.string.dialog_btn_ok, (d, which) -> d.dismiss()).
                    create();
            dialog.show();
        }
    }

    private void showFaxLocationDialog(String number){
        AlertDialog chooseLocation = createLocationDialog(this, getSupportFragmentManager(), number);
        chooseLocation.show();
    }

    private AlertDialog createLocationDialog(final Context context, final FragmentManager fragmentManager, String recipient) {
        // Index 0 is gallery and 1 is camera, matching the switch in the listener below.
        CharSequence[] choices = new CharSequence[]{context.getString(R.string.title_gallery), context.getString(R.string.title_photo)};

        AlertDialog.OnClickListener selectionListener = (dialog, which) -> {
            // Each choice makes a new picker fragment with no view, added without a container or
            // tag and removed again by its own result listener.
            final SendFaxPickerFragment fragment = new SendFaxPickerFragment();
            fragment.setResultListener(() -> {
                fragmentManager.beginTransaction()
                        .remove(fragment)
                        .commit();
                fragmentManager.executePendingTransactions();
            });
            fragment.setRecipientFaxNumber(recipient);

            fragmentManager.beginTransaction().add(fragment, null).commit();
            // Executing the add at once attaches the fragment before openGallery or openCamera is
            // called on it.
            fragmentManager.executePendingTransactions();

            switch (which) {
                case 0:
                    fragment.openGallery();
                    break;
                case 1:
                    fragment.openCamera();
                    break;
            }
        };

        return new AlertDialog.Builder(MainActivity.this)
                .setTitle(context.getString(R.string.title_select_fax_location))
                .setItems(choices, selectionListener)
                .create();
    }
}
