/*
 * Settings sync adapter that reuses the shared base implementation. Its only addition is
 * createApi, which supplies FaxApi as the FeatureApi that the base class requests through that
 * method.
 */
package com.elromex.starfax.syncadapters;

import android.content.Context;

import com.elromex.starcommon.api2.FeatureApi;
import com.elromex.starcommon.syncadapters.BaseSettingsSyncAdapter;
import com.elromex.starfax.api.FaxApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsSyncAdapter extends BaseSettingsSyncAdapter
{
	private static final Logger LOG = LoggerFactory.getLogger(SettingsSyncAdapter.class);

	public SettingsSyncAdapter(Context context, boolean autoInitialize)
	{
		super(context, autoInitialize);
	}

	@Override
	protected FeatureApi createApi() {
		return FaxApi.getInstance(getContext());
	}
}
