package com.elromex.starfax;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elromex.starcommon.config.ServerConfig;

import faxserver.FaxServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the stub fax server, points the app at it, lets Robolectric create the
 * application from the manifest and open its launcher activity as Android would, and saves a
 * picture of that first screen. Run on its own (README), not with the tests: it draws natively.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 takes any free port.
        FaxServer server = FaxServer.start(0);
        System.setProperty(ServerConfig.BASE_URL_PROPERTY, server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();

        // The launch intent comes from the manifest's launcher activity, as the home screen would
        // use it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // is laid out and has a size to draw.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();

        View screen = activity.getWindow().getDecorView();
        // A zero width or height here would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path can be set with the start.picture system property; the default is under
        // target/start.
        File file = new File(System.getProperty("start.picture", "target/start/first-screen.png")).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Server " + server.getBaseUrl() + "; " + activityClass.getSimpleName()
                + " shown; picture of the first screen: " + file);
        server.stop();
    }
}
