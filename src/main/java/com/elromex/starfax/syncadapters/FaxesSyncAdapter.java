/*
 * Syncs fax data from the server on request. The SYNC_TYPE extra picks the work: FAXES refreshes
 * DIDs together with the Inbox, Sent and Outbox folders, and DIDS refreshes only the DIDs. Both
 * paths block the sync thread until done, and they log failures instead of throwing. Fetched fax
 * lists are gathered first, and then one transaction replaces the whole fax database. DIDs are
 * replaced in the contacts database in their own transaction. requestSync is how other code asks
 * for either kind of sync.
 */
package com.elromex.starfax.syncadapters;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.models.Settings;
import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starcommon.utils.Bootstrap;
import com.elromex.starfax.api.FaxApi;
import com.elromex.starfax.account.AccountSettings;
import com.elromex.starfax.faxes.FaxDatabase;
import com.elromex.starfax.faxes.FaxesProvider;
import com.elromex.starfax.models.FaxFile;
import com.elromex.starfax.models.FaxFolder;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FaxesSyncAdapter extends AbstractThreadedSyncAdapter
{
	/**
	 * Bundle key written by requestSync and read by onPerformSync; its value is FAXES or DIDS.
	 */
	public static final String SYNC_TYPE = "syncType";
	public static final int FAXES = 0;
	public static final int DIDS = 1;

	static final Logger LOG = LoggerFactory.getLogger(FaxesSyncAdapter.class);
	private FaxApi faxApi;
	private FaxDatabase faxDatabase;
	/**
	 * Holds the user DIDs, which this adapter replaces in full on each DID sync.
	 */
	ContactsDatabase contactsDatabase;

	public FaxesSyncAdapter(Context context, boolean autoInitialize)
	{
		this(context, autoInitialize, false);
	}

	public FaxesSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs)
	{
		super(context, autoInitialize, allowParallelSyncs);

		faxApi = FaxApi.getInstance(context);
		faxDatabase = new FaxDatabase(context);
		contactsDatabase = ContactsDatabase.getInstance(context);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
	{
		LOG.info("Star faxes sync, extras: {}", extras);

		Bootstrap stopwatch = Bootstrap.create();

		// A missing key means FAXES. Any other unknown value does no work, but the run is still
		// timed, logged and broadcast as completed.
		switch(extras.getInt(SYNC_TYPE, FAXES))
		{
			case FAXES:
				syncFaxes();
				break;

			case DIDS:
				syncFaxDids();
				break;

			default:
				break;
		}

		stopwatch.stop();
		LOG.info("Faxes sync completed, time: {}", stopwatch);

		//Notify about sync completion
		android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.elromex.starfax.syncadapters.ACTION_FAXES_SYNC_COMPLETED"));
	}

	private void syncFaxDids() {
		Settings settings = new SettingsManager(getContext()).loadSettings();

		final Throwable error = syncDids(settings.getCustomerID())
				.doOnError(throwable -> LOG.error("Failed to sync fax DIDs", throwable))
				.hide()
				.blockingGet();

		if(null != error) {
			LOG.error("Failed sync FaxDids\n", error);
		}
	}

	private void syncFaxes() {
		Settings settings = new SettingsManager(getContext()).loadSettings();
		// The DID request and the three folder fetches run in parallel on the IO scheduler.
		// Single.merge emits each folder's list in completion order, so the collected lists are
		// not ordered by folder id. The first error ends the merge, and blockingGet returns it; it
		// returns null on success.
		final Throwable throwable = Completable
				.mergeArray(
						syncDids(settings.getCustomerID())
								.subscribeOn(io.reactivex.schedulers.Schedulers.io())
						,
						// Inbox, Sent and Outbox folders
						Single.merge(
								fetchFaxes(settings.getUserID(), -1).subscribeOn(io.reactivex.schedulers.Schedulers.io()),
								fetchFaxes(settings.getUserID(), -3).subscribeOn(io.reactivex.schedulers.Schedulers.io()),
								fetchFaxes(settings.getUserID(), -2).subscribeOn(io.reactivex.schedulers.Schedulers.io())
						)
								.toObservable()
								.toList()
								.doOnSuccess(
										result -> saveFaxes(result)
								).ignoreElement()
				)
				.doOnError(e -> LOG.error("Failed to sync faxes\n", e))
				.hide()
				.blockingGet();

		if(null != throwable) {
			LOG.error("failed sync faxes\n", throwable);
		}
	}

	/**
	 * Everything is deleted, the four fixed folders (Inbox -1, Outbox -2, Sent -3, Trash -4) are
	 * recreated, and each fetched list is inserted, all inside one transaction. Trash is left
	 * empty because no list is fetched for it here.
	 */
	private void saveFaxes(List<List<FaxFile>> faxes)
	{
		faxDatabase.runInTransaction(database -> {
			database.deleteAll();

			database.insertFolders(Arrays.asList(
					new FaxFolder(-1, "Inbox"),
					new FaxFolder(-2, "Outbox"),
					new FaxFolder(-3, "Sent"),
					new FaxFolder(-4, "Trash")));

			for(List<FaxFile> source : faxes)
			{
				// Empty lists are skipped, which also keeps source.get(0) in the log line from
				// failing.
				if (source.size() > 0) {
					Bootstrap stopwatch = Bootstrap.create();

					database.insertFiles(source);

					stopwatch.stop();
					LOG.info("Put faxes in DB, time: {}, folderID: {} count: {}", stopwatch, source.get(0).getFolderId(), source.size());
				}
			}

			return true;
		})
		;
	}

	private Single<List<FaxFile>> fetchFaxes(Integer uid, Integer folderID)
	{
		return faxApi.getFaxes(uid, folderID);
	}

	private Completable syncDids(Integer customerId)
	{
		return faxApi.getDids(customerId)
				.doOnSuccess(allDids -> {
						Bootstrap stopwatch = Bootstrap.create();

						// The delete and the insert run in one transaction, so the old DIDs are
						// replaced as one unit.
						contactsDatabase.runInTransaction(db -> {
							db.deleteUserDids();
							db.insertUserDids(allDids);

							return true;
						});

						stopwatch.stop();
						LOG.info("Put all dids in DB, time: {}, count: {}", stopwatch, allDids.size());
				})
				.ignoreElement();
	}

	/**
	 * Returns false without making a request when no account is stored. Otherwise it asks the
	 * framework for a manual, expedited sync on the faxes authority, passing the sync type along
	 * for onPerformSync, and returns true. True means only that the request was made.
	 */
	public static boolean requestSync(Context context, int syncType) {
		LOG.info("requestSync, sync type: {}", syncType);

		final Account account = new AccountSettings(context).getAccount();
		if(null != account) {
			Bundle extras = new Bundle();
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			extras.putInt(SYNC_TYPE, syncType);

			ContentResolver.requestSync(account, FaxesProvider.getAuthority(), extras);
			return true;
		} else {
			return false;
		}
	}
}
