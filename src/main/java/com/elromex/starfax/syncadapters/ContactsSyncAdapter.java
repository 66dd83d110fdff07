/*
 * Rebuilds the local contacts store from the server on each sync run. syncAll first clears the
 * user, group, location and extension tables. It then starts the users, groups, locations,
 * favourite user ids and per-location extensions requests together, and blocks until all of them
 * finish or one fails. Each request's success handler writes its own results. Extensions are built
 * only after the location list arrives, and they use the stored locations to resolve dial numbers
 * and to name placeholder contacts. When the run ends, a local broadcast tells listeners that the
 * contacts sync is done.
 */
package com.elromex.starfax.syncadapters;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.elromex.starcommon.api2.AccountResourceApi;
import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starcommon.models.Extension;
import com.elromex.starcommon.models.Location;
import com.elromex.starcommon.models.Settings;
import com.elromex.starcommon.models.User;
import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starcommon.utils.Bootstrap;
import com.elromex.starfax.api.FaxApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {
    static Logger LOG = LoggerFactory.getLogger(ContactsSyncAdapter.class);

    /**
     * Source of the users, groups, locations, extensions and favourite user ids fetched below.
     */
    private final AccountResourceApi api;
    /**
     * Local store written by each success handler below and read back by syncExtensions to look up
     * locations.
     */
    final ContactsDatabase database;

    public ContactsSyncAdapter(Context context, boolean autoInitialize) {
        this(context, autoInitialize, false);
    }

    public ContactsSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);

        api = FaxApi.getInstance(context);
        database = ContactsDatabase.getInstance(context);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        LOG.info("onPerformSync started");

        Bootstrap stopwatch = Bootstrap.create();

        syncAll();

        stopwatch.stop();
        LOG.info("onPerformSync completed, time: {}", stopwatch.toString());

        //Notify about sync completion
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.elromex.starfax.syncadapters.ACTION_CONTACTS_SYNC_COMPLETED"));
    }

    /**
     * Errors are logged, not thrown, so onPerformSync sees a failed run the same way as a
     * successful one.
     */
    private void syncAll() {
        Settings settings = new SettingsManager(getContext()).loadSettings();

        // The tables are cleared before any request starts, so a request that fails leaves its
        // table empty until a later sync succeeds.
        database.deleteUsers();
        database.deleteGroups();
        database.deleteLocations();
        database.deleteExtensions();

        // Users and groups are subscribed on the IO scheduler so they fetch in parallel. Nothing
        // runs until the merge below subscribes.
        Completable usersSync = syncUsers(settings.getCustomerID()).subscribeOn(io.reactivex.schedulers.Schedulers.io());
        Completable groupsSync = syncGroups(settings.getUserID()).subscribeOn(io.reactivex.schedulers.Schedulers.io());
        Single<List<Location>> locationsSync = syncLocations(settings.getCustomerID());
        Completable userIdsSync = syncUserIds();

        // Runs once the locations request succeeds and its success handler has stored them. It
        // then fetches extensions for every location in parallel; an empty location list gives an
        // empty merge that completes at once.
        Completable extensionsSync = locationsSync
                .flatMapCompletable(locations -> {
                    List<Completable> extensionsSyncs = new ArrayList<>();

                    for(Location location: locations) {
                        extensionsSyncs.add(syncExtensions(location.getId()).subscribeOn(io.reactivex.schedulers.Schedulers.io()));
                    }

                    return Completable.merge(extensionsSyncs);
                })
                ;

        // mergeArray subscribes to all five at once and ends on the first error, disposing the
        // others. blockingGet then returns that error, or null when every source completed.
        Throwable throwable = Completable.mergeArray(usersSync, groupsSync, locationsSync.ignoreElement(), extensionsSync, userIdsSync)
                .doOnError(e -> LOG.error("Failed to sync contacts\n", e))
                .hide()
                .blockingGet();

        if(null != throwable) {
            LOG.error("Failed sync AllData\n", throwable);
        }
    }

    /**
     * The fetched list is used only for the insert; callers see just completion or error.
     */
    private Completable syncUsers(final Integer customerId) {
        return api.getUsers(customerId)
                .doOnSuccess(users -> {
                    Bootstrap stopwatch = Bootstrap.create();

                    database.insertUsers(users);

                    stopwatch.stop();

                    LOG.info("Put users into DB, items: {}, time: {}", users.size(), stopwatch.toString());
                })
                .ignoreElement()
                ;
    }

    private Completable syncGroups(int userId) {
        return api.getGroups(userId)
                .doOnSuccess(groupsWithUsers -> {
                    Bootstrap stopwatch = Bootstrap.create();

                    database.insertGroups(groupsWithUsers);

                    stopwatch.stop();

                    LOG.info("Put groupsWithUsers into DB, items: {}, time: {}", groupsWithUsers.size(), stopwatch.toString());
                })
                .ignoreElement()
                ;
    }

    private Single<List<Location>> syncLocations(int customerId) {
        return api.getLocations(customerId)
                .doOnSuccess(locations -> {
                    Bootstrap stopwatch = Bootstrap.create();

                    database.insertLocations(locations);

                    stopwatch.stop();

                    LOG.info("Put locations into DB, items: {}, time: {}", locations.size(), stopwatch.toString());
                })
                ;
    }

    final Completable syncExtensions(int targetLocationId) {
        return api.getExtensions(targetLocationId)
                .doOnSuccess(extensions -> {
                    Bootstrap stopwatch = Bootstrap.create();

                    // Stored locations are mapped by id so that each extension can find its
                    // location's prefix and name.
                    HashMap<Integer, Location> locations = new HashMap<>();
                    IterableCursor<Location> locationsIterable = database.getLocations();

                    for (Location location : locationsIterable) {
                        locations.put(location.getId(), location);
                    }

                    locationsIterable.close();

                    List<User> contacts = new ArrayList<>();

                    // Null entries in the server list are skipped and never reach the database.
                    for (Extension extension : extensions) {
                        if (extension == null) {
                            continue;
                        }

                        final Integer locationId = extension.getLocationId();
                        // Extensions without a user get a placeholder contact with a negative id
                        if (extension.getUserId() == null || extension.getUserId() == 0) {
                            String name = extension.getCallerId();

                            if (locationId != null) {
                                name += " - " + locations.get(targetLocationId).getName();
                            }

                            User phantomUser = new User();
                            // For an extension with id 42, the placeholder gets id -42, and the
                            // extension's user id is set to -42 so that the extension points at
                            // that placeholder.
                            phantomUser.setId(-extension.getId());
                            phantomUser.setFirstName(name);
                            contacts.add(phantomUser);
                            extension.setUserId(phantomUser.getId());
                        }

                        // The dial number is built from the prefix of the extension's own
                        // location, taken from the map above, and the extension value.
                        extension.setNumber(locations.get(locationId).getPrefix() + extension.getExtension());

                        // Status is reduced to two values: 0 stays 0, and any other value, such as
                        // 3, becomes -1.
                        if (extension.getStatus() != 0) {
                            extension.setStatus(-1);
                        } else {
                            extension.setStatus(0);
                        }
                    }

                    // Placeholder users are inserted before the extensions that reference them.
                    database.insertUsers(contacts);
                    database.insertExtensions(extensions);

                    stopwatch.stop();

                    LOG.info("Put extensions into DB, items: {}, time: {}", extensions.size(), stopwatch.toString());
                })
                .ignoreElement();
    }

    /**
     * Settings are read when syncAll builds this Completable, not when the request runs. The
     * result replaces the favourite user ids kept in settings; it does not go into the database.
     */
    private Completable syncUserIds() {
        Settings settings = new SettingsManager(getContext()).loadSettings();

        return api.getUserIds(settings.getUserID())
                .doOnSuccess(userIds -> {
                    Bootstrap stopwatch = Bootstrap.create();

                    SettingsManager settingsManager = new SettingsManager(getContext());
                    settingsManager.setFavoriteUserIds(userIds);

                    stopwatch.stop();

                    LOG.info("Put favoriteUserIds into Settings, items: {}, time: {}", userIds.size(), stopwatch.toString());
                })
                .ignoreElement()
                ;
    }
}
