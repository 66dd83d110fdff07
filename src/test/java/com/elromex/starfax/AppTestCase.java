package com.elromex.starfax;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.elromex.starcommon.api.ApiClient;
import com.elromex.starcommon.utils.Sha1Util;
import com.elromex.starfax.account.AccountSettings;
import com.elromex.starfax.api.FaxApi;

import com.elromex.starcommon.config.ServerConfig;

import faxserver.FaxServer;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.slf4j.LoggerFactory;

/**
 * Runs a test in the app as Android loads it, against a freshly seeded stub fax server on
 * loopback, so that no test sees another's changes on the server. Robolectric makes a new
 * Application for each test, so the singletons that a process would keep are dropped after each
 * test, as a new process would start without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Each entry is "class#field". After each test, a Map-valued field is emptied and any other is
     * set to null. A static that holds the app, a database or the server's address must be listed
     * here, or the next test inherits it. A misspelt or removed field fails every test in the
     * teardown.
     */
    private static final String[] SINGLETONS = {
            "com.elromex.starfax.api.FaxApi#instance",
            "com.elromex.starcommon.contacts.ContactsDatabase#instance",
            "com.elromex.starcommon.data.sqlite.ContactsDatabaseHelper#instance",
            "com.elromex.starcommon.db.sqlite.DatabaseHelper#instance",
            "com.elromex.starfax.database.FaxDatabaseHelper#instance",
            "com.elromex.starcommon.utils.dialplan.DialPlanProvider#instance",
            "com.elromex.starfax.syncadapters.ContactsSyncService#syncAdapter",
            "com.elromex.starfax.syncadapters.FaxesSyncService#syncAdapter",
            "com.elromex.starfax.syncadapters.SettingsSyncService#syncAdapter",
            "android.support.v4.content.FileProvider#sCache",
            "com.elromex.starcommon.utils.LogExporter#deviceId",
            "com.elromex.starcommon.analytics.AnalyticsDispatcher#instance",
            "com.elromex.starfax.ui.imaging.ImageProcessorProvider#processors",
    };
    private FaxServer server;
    private final List<Runnable> logDetaches = new ArrayList<>();

    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port, so runs on one machine do not clash.
        server = FaxServer.start(0);
        // Set before a test reaches FaxApi. The client built for this test then points at this
        // test's server, since the FaxApi instance is dropped after each test.
        System.setProperty(ServerConfig.BASE_URL_PROPERTY, server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        // A device always has an Android ID, the push registration's device id; Robolectric has none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0a7e9b2d4c38");
    }

    /**
     * Signs in through the app's API as the login screen does, with the SHA-1 of the password.
     */
    protected ApiClient signIn(String email, String password) {
        ApiClient api = FaxApi.getInstance(app);
        // Blocks until the sign-in completes and rethrows its error, so a failed sign-in fails the
        // test here. The returned client holds the session that later calls use.
        api.signIn(email, Sha1Util.sha1(password), true).blockingAwait();
        return api;
    }

    /**
     * Runs a sync adapter as the sync framework does: binds its service, starts a sync through
     * the adapter's binder and waits for the adapter to report that it finished.
     */
    protected SyncResult runSync(Class<? extends Service> serviceClass, String authority) throws Exception {
        Service service = Robolectric.setupService(serviceClass);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent()));
        // A sync reports its end once, so one slot is enough.
        final BlockingQueue<SyncResult> finished = new ArrayBlockingQueue<>(1);
        Account account = new AccountSettings(app).getAccount();
        // The adapter takes sync requests from the system only.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.offer(result);
            }
        }, authority, account, new Bundle());
        // Reset as soon as the call returns, so the system uid does not leak into later binder
        // calls.
        ShadowBinder.reset();
        // Waits at most 60 seconds. Null means the adapter never called onFinished.
        SyncResult result = finished.poll(60, TimeUnit.SECONDS);
        if (result == null) {
            throw new AssertionError("sync did not finish");
        }
        return result;
    }

    /**
     * Runs the main looper, as the device would, while the app's background work finishes.
     */
    protected static void waitUntil(BooleanSupplier done) {
        // At most 750 passes. Each pass advances the main looper by 20 ms and sleeps 20 ms of real
        // time so background threads can progress, about 15 seconds in all.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a condition that became true on the last pass still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The messages that the class logs from now until the test ends.
     */
    protected List<String> logOf(Class<?> source) {
        // The appender is called on whatever thread logs while the test reads on its own, so the
        // list must take concurrent adds.
        List<String> messages = new CopyOnWriteArrayList<>();
        AppenderBase<ILoggingEvent> appender = new AppenderBase<ILoggingEvent>() {
            @Override
            protected void append(ILoggingEvent event) {
                messages.add(event.getFormattedMessage());
            }
        };
        appender.start();
        Logger log = (Logger) LoggerFactory.getLogger(source);
        log.addAppender(appender);
        // The logger outlives the test, so its appender is detached in dropSingletons.
        logDetaches.add(() -> log.detachAppender(appender));
        return messages;
    }

    @After
    public void dropSingletons() throws Exception {
        // Appenders are detached and the server stopped before the singletons are dropped.
        logDetaches.forEach(Runnable::run);
        server.stop();
        for (String name : SINGLETONS) {
            String[] classAndField = name.split("#");
            Field field = Class.forName(classAndField[0]).getDeclaredField(classAndField[1]);
            field.setAccessible(true);
            if (field.get(null) instanceof java.util.Map) {
                ((java.util.Map<?, ?>) field.get(null)).clear();
            } else {
                field.set(null, null);
            }
        }
    }
}
