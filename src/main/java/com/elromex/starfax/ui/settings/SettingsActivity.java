package com.elromex.starfax.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.elromex.starcommon.settings.SettingsPreferences;
import com.elromex.starfax.R;
import com.elromex.starfax.syncadapters.FaxesSyncAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class controls the {@link SettingsFragment} which holds the contents of the settings screen
 */
public class SettingsActivity extends android.support.v7.app.AppCompatActivity {
    private static final Logger logger = LoggerFactory.getLogger(SettingsActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_settings);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, new SettingsFragment())
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        
        // Requests a fax DID sync every time the settings screen becomes visible.
        FaxesSyncAdapter.requestSync(this, FaxesSyncAdapter.DIDS);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Every preferences lookup on this activity is served by the shared settings store under
        // the requested name, and the mode is only logged.
        logger.info("getSharedPreferences, name: {}, mode: {}", name, mode);

        return new SettingsPreferences(this, name);
    }
}
