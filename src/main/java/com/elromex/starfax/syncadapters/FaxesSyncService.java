/*
 * Hosts the faxes sync adapter for the sync framework. A single static adapter is created under a
 * lock on the first onCreate and shared across service instances. onBind returns that adapter's
 * binder.
 */
package com.elromex.starfax.syncadapters;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FaxesSyncService extends Service
{
	private static final Object lock = new Object();
	private static FaxesSyncAdapter syncAdapter = null;

	@Override
	public void onCreate()
	{
		synchronized(lock)
		{
			if(syncAdapter == null)
			{
				syncAdapter = new FaxesSyncAdapter(getApplicationContext(), true);
			}
		}

	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return syncAdapter.getSyncAdapterBinder();
	}
}
