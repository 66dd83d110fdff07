/*
 * Sets up process-wide services when the app starts. A static block loads the native library and
 * sets the provider authorities. onCreate then sets up crash reporting, Logback, an
 * uncaught-exception logger, the API config, analytics and notification channels. Two settings
 * observers rerun the config and logging steps whenever their stored values change, so both can be
 * switched without a restart. The class also serves as the AccountHelperProvider and ApiProvider,
 * handing out the FaxApi singleton and a fresh AccountSettings.
 */
package com.elromex.starfax;

import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.elromex.starcommon.account.AccountHelper;
import com.elromex.starcommon.account.AccountHelperProvider;
import com.elromex.starcommon.analytics.AnalyticsDispatcher;
import com.elromex.starcommon.analytics.FirebaseAnalyticsListener;
import com.elromex.starcommon.api.ApiClient;
import com.elromex.starcommon.api.ApiProvider;
import com.elromex.starcommon.config.ConfigManager;
import com.elromex.starcommon.contacts.ContactsProvider;
import com.elromex.starcommon.settings.SettingsProvider;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.utils.logback.LogbackConfigurator;
import com.elromex.starfax.account.AccountSettings;
import com.elromex.starfax.api.FaxApi;
import com.elromex.starfax.api2.ApiConfig;
import com.elromex.starfax.faxes.FaxesProvider;
import com.elromex.starfax.util.notification.NotificationChannels;

import io.fabric.sdk.android.Fabric;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StarFaxApplication extends Application implements AccountHelperProvider, ApiProvider {
    static {
        // Runs once when the class loads, before onCreate, so the provider authorities are set
        // before any provider or store code uses them.
        System.loadLibrary("opencv_java3");

        //noinspection SpellCheckingInspection
        SettingsProvider.setAuthority("com.elromex.starfax.provider.SettingsProvider");
        ContactsProvider.setAuthority("com.elromex.starfax.provider.ContactsProvider");
        FaxesProvider.setAuthority("com.elromex.starfax.provider.FaxesProvider");

    }

    static Logger log;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        boolean crashlyticsDisabled = !"".equals("prod");
        CrashlyticsCore crashlyticsKit = new CrashlyticsCore.Builder()
                .disabled(crashlyticsDisabled)
                .build();
        Fabric.with(this, new Crashlytics.Builder().core(crashlyticsKit).build());

        configureLogging();

        // Fetched only after configureLogging, so it uses the configured Logback. It must be set
        // before the next line, because the wrapper writes through it.
        log = LoggerFactory.getLogger(StarFaxApplication.class);

        Thread.setDefaultUncaughtExceptionHandler(ExceptionHandlerWrapper.wrap(Thread.getDefaultUncaughtExceptionHandler()));

        applyTestSettings();

        initActivityCallbacks();

        // new Handler() binds to the looper of the thread running onCreate, which is the main
        // thread, so the observer callbacks run there.
        SettingsStore.registerObserver(this, "IsTestEnabled", "default", new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                applyTestSettings();
            }
        });

        SettingsStore.registerObserver(this, "LoggingEnabled", "remote", new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                configureLogging();
            }
        });

        // Notification channels exist only from Android 8.0 (API 26) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels channelsCreator = new NotificationChannels(this);
            channelsCreator.createChannels();
        }
    }

    private void applyTestSettings() {
        ApiConfig config = new ApiConfig();
        ConfigManager.setConfig(config);
    }

    private void configureLogging() {
        // A missing setting counts as enabled (default true). Otherwise this either stops Logback
        // or restarts it from the app's assets.
        if (!new SettingsStore(this).getBoolean("LoggingEnabled", "remote", true))
            LogbackConfigurator.stop();
        else LogbackConfigurator.restart(getResources().getAssets());
    }

    private void initActivityCallbacks() {
        // Adds a listener on each call, so this must run only once; onCreate is its one caller.
        AnalyticsDispatcher.getInstance().addListener(new FirebaseAnalyticsListener(this));
    }

    @Override
    public ApiClient getApi() {
        return FaxApi.getInstance(this);
    }


    @Override
    public AccountHelper getAccountHelper() {
        return new AccountSettings(this);
    }
}
