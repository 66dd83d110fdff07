/*
 * Builds the settings screen from the preference resource, backed by the preferences named
 * "remote". Two content observers keep it current. contactsObserver reloads the default fax number
 * choices from DidSelectionLoader when the content at ContactUris.userDidUri changes.
 * settingsObserver, active only between onResume and onPause, marks the settings unsynced and
 * requests a settings sync whenever one of four tracked keys changes. sendLog gathers account and
 * number details on an AsyncTask behind a progress dialog, then starts the resulting log email
 * intent.
 */
package com.elromex.starfax.ui.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elromex.starcommon.analytics.AnalyticsDispatcher;
import com.elromex.starcommon.contacts.ContactUris;
import com.elromex.starcommon.fonticon.FontIconDrawable;
import com.elromex.starcommon.models.Settings;
import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.syncadapters.BaseSettingsSyncAdapter;
import com.elromex.starcommon.utils.LogExporter;
import com.elromex.starfax.R;
import com.elromex.starfax.account.AccountSettings;
import com.elromex.starfax.ui.imaging.DidSelectionLoader;
import com.elromex.starfax.ui.widget.preferences.PikedListPreference;
import com.elromex.starfax.ui.widget.preferences.TwoLinePreference;
import com.elromex.starfax.util.AppInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsFragment extends android.support.v7.preference.PreferenceFragmentCompat {
    private static final Logger logger = LoggerFactory.getLogger(SettingsFragment.class);
    /**
     * Created with the fragment and handed to the default number preference on each refresh, so
     * its cached dialog is reused.
     */
    private PikedListPreference.DialogFactory dialogFactory = new NoFaxNumberDialogFactory(this);
    /**
     * The log email being built, cancelled when the fragment is destroyed.
     */
    private AsyncTask<Void, Void, Intent> logTask;
    /**
     * Its callbacks are posted through a Handler bound to the thread that creates the fragment.
     * Refreshing only while the fragment is added keeps it from touching the preferences of a
     * detached fragment.
     */
    private ContentObserver contactsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isAdded()) {
                refreshDidList();
            }
        }
    };
    /**
     * Uses the application context for the sync request, so the request does not hold on to the
     * activity.
     */
    private ContentObserver settingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            SettingsManager.setSettingsSynced(getContext(), false);
            BaseSettingsSyncAdapter.requestSync(getContext().getApplicationContext());
        }
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        logger.info("onCreatePreferences, bundle= {}, string= {}", savedInstanceState, rootKey);

        // Must be set before the resource is added, so the preferences read and write the "remote"
        // store. The same name is passed to the SettingsStore observers in onResume.
        getPreferenceManager().setSharedPreferencesName("remote");

        addPreferencesFromResource(R.xml.preference);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered on create and unregistered in onDestroy(), so the DID list tracks changes to the
        // user's numbers for the fragment's lifetime.
        getContext().getContentResolver().registerContentObserver(ContactUris.userDidUri, false, contactsObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the observer added in onCreate. Under AsyncTask rules, cancel(false) does
        // not interrupt a running log build but skips onPostExecute, so no email activity starts
        // after the fragment is destroyed.
        getContext().getContentResolver().unregisterContentObserver(contactsObserver);
        if (logTask != null) {
            logTask.cancel(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // The base view may be null; the toolbar is looked up only when the view exists.
        if (root != null) {
            Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.title_settings));
            ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(FontIconDrawable.create(getContext(), R.xml.fi_back_arrow));
            toolbar.setNavigationOnClickListener(SettingsNavListener.create(this));
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsDispatcher.getInstance().trackScreen("Settings");

        // Observers are registered on resume and removed in onPause(), so edits are pushed only while
        // the screen is in front.
        SettingsStore.registerObserver(getContext(), "EnableNotifications", "remote", settingsObserver);
        // One observer watches all four keys, so a change to any of them triggers the same sync
        // request.
        SettingsStore.registerObserver(getContext(), "DefaultFaxDID", "remote", settingsObserver);
        SettingsStore.registerObserver(getContext(), "LoggingEnabled", "remote", settingsObserver);
        SettingsStore.registerObserver(getContext(), "EnabledBlackAndWhiteImage", "remote", settingsObserver);
    }

    @Override
    public void onPause() {
        super.onPause();

        SettingsStore.unregisterObserver(getContext(), settingsObserver);
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView view = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        // Sets all list padding to zero.
        view.setPadding(0, 0, 0, 0);

        return view;
    }

    @Override
    protected void onBindPreferences() {
        // Fills the number choices first, then attaches the click handlers. The keys
        // "sendLogToSupport" and "AppInfo" must exist in the preference resource, or
        // findPreference returns null.
        refreshDidList();

        Preference log = findPreference("sendLogToSupport");
        log.setOnPreferenceClickListener(SendLogClickListener.create(this));

        TwoLinePreference appInfo = (TwoLinePreference)findPreference("AppInfo");
        appInfo.setTitle(AppInfo.getVersion());
        appInfo.setSummary(AppInfo.getCopyright(getContext()));
        appInfo.setOnPreferenceClickListener(OpenAboutListener.create(this));
    }

    private void refreshDidList() {
        // Null when the preference is absent, in which case nothing is refreshed.
        PikedListPreference defaultDidPiked = (PikedListPreference) findPreference("DefaultFaxDID");

        if (defaultDidPiked != null) {
            DidSelectionLoader.DidSelection selection = DidSelectionLoader.loadSelection(getContext());

            // The same strings serve as displayed entries and stored values, so the saved default
            // is the number itself. With no numbers, both arrays are empty.
            String[] entries = selection.dids.toArray(new String[selection.dids.size()]);

            defaultDidPiked.setEntryValues(entries);
            defaultDidPiked.setEntries(entries);

            // Selects the loaded default among the new entries.
            defaultDidPiked.setValue(selection.defaultDid);
            // The title is set here, with the entries; the factory's dialog is shown when there is
            // no fax number to pick.
            defaultDidPiked.setTitle(getString(R.string.pick_none_number));
            defaultDidPiked.setDialogFactory(dialogFactory);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        boolean handled = super.onPreferenceTreeClick(preference);

        // Every preference click is also reported to analytics under its title, whether or not the
        // base class handled it.
        AnalyticsDispatcher.getInstance().trackEvent(preference.getTitle().toString());

        return handled;
    }

    final void sendLog() {
        // The progress dialog stays up while the log email is built; cancelling it cancels the
        // task.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        final AsyncTask<Void, Void, Intent> task = new AsyncTask<Void, Void, Intent>() {
            @Override
            protected void onPostExecute(Intent result) {
                finishLoading(result);
            }

            protected Intent buildLogIntent(Void... voids) {
                SettingsManager manager = new SettingsManager(getContext());
                Settings settings = manager.loadSettings();
                DidSelectionLoader.DidSelection didSelection = DidSelectionLoader.loadSelection(getContext());

                // The subject joins the app name, "v", the fixed version text and the log label,
                // separated by spaces.
                String subject = String.format("%s v %s %s", getString(R.string.app_name), "1.0.10", getString(R.string.log_app));
                // The body holds the log text, blank lines, the account name and user ID in
                // parentheses, the customer ID with the customer name, and the DIDs joined by
                // commas. For DIDs a and b, the last line reads "DIDs: a, b".
                String body = String.format("%s \n \n \n \n", getString(R.string.log_text)) +
                        String.format("(%s | %s) \n", new AccountSettings(getContext()).getAccountName(), settings.getUserID()) +
                        String.format("CustomerID: %s (%s)\n", settings.getCustomerID(), settings.getCustomerName()) +
                        String.format("DIDs: %s", org.apache.commons.lang3.StringUtils.join(didSelection.dids, ", "));

                // LogExporter takes this FileProvider authority, the subject and the body, and
                // returns the intent that is started when the build completes.
                return LogExporter.createLogEmailIntent(getContext(), "com.elromex.starfax.FileProvider", subject, body);
            }

            void finishLoading(Intent send) {
                // Runs on the main thread after the background build; the dialog is closed before
                // the activity starts.
                dialog.dismiss();

                startActivity(send);
            }

            @Override
            protected Intent doInBackground(Void... voids) {
                // Runs on a background thread, so loading the settings and DIDs and exporting the
                // log stay off the main thread.
                return buildLogIntent(voids);
            }
        };

        // Touches outside the dialog do not cancel it; a back press does, which cancels and
        // interrupts the task through LogDialogCancelListener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(getString(R.string.log_loading));
        dialog.setOnCancelListener(LogDialogCancelListener.create(task));
        dialog.show();

        // Stored before execution so that onDestroy can cancel it. A second sendLog call replaces
        // the reference, so only the newest task is cancelled there.
        logTask = task;
        task.execute();
    }
}
