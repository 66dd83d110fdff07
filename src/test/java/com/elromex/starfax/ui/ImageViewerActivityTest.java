/*
 * Drives the image viewer screen under Robolectric, checking what it does to a shared
 * image-processing session. One test opens the viewer from the send screen's page list and checks
 * how a manual filter, the original or a failed save end up on the stored page and in the result
 * code. The other test starts the viewer directly on a large unfiltered page and checks that
 * leaving early or mid-task still saves the filtered page, raises no uncaught exception and lets
 * the worker thread end. Filter work runs off the main thread, so helpers idle the main looper and
 * also sleep in real time.
 */
package com.elromex.starfax.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.elromex.starfax.AppTestCase;
import com.elromex.starfax.R;
import com.elromex.starfax.ui.image.ImagePath;
import com.elromex.starfax.ui.image.ProcessingConfig;
import com.elromex.starfax.ui.imaging.ImageProcessorProvider;
import com.elromex.starfax.ui.sendfax.SendFaxActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class ImageViewerActivityTest extends AppTestCase {

    @Test
    public void thePageIsKeptBlackAndWhiteOrAsTaken() throws Exception {
        SendFaxActivity send = compose(writePicture("page.jpg", 1));
        waitUntil(send.findViewById(R.id.nextButton)::isEnabled);

        // Black and white with a manual threshold, raised one step from the keyboard.
        ShadowActivity.IntentForResult open = openViewer(send);
        // The session id handed to the viewer keys the shared processor, so the test inspects the
        // same page list the viewer edits.
        ImageProcessorProvider.ImageProcessor session = ImageProcessorProvider.getImageProcessor(open.intent.getStringExtra("session_id"));
        // Kept to prove below that the viewer writes a new processed file rather than reusing the
        // path the list made.
        String processedByTheList = session.imageStore.get(0).pathToProcessed;
        ImageViewerActivity viewer = loaded(open);
        viewer.findViewById(R.id.checkBoxAuto).performClick();
        SeekBar threshold = viewer.findViewById(R.id.seekBar);
        // One right-arrow press moves the seek bar one step, which together with its starting
        // value must give ProcessingConfig(6) below.
        threshold.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The filter runs on the viewer's worker thread, so its result is only in place after
        // settling.
        settle();
        // Back is how the viewer hands its result over; RESULT_OK comes with the edited page.
        viewer.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        ImagePath page = session.imageStore.get(0);
        assertFalse(page.useOriginal);
        assertEquals(new ProcessingConfig(6), page.processingConfig);
        assertNotEquals(processedByTheList, page.pathToProcessed);
        assertTrue(blackAndWhite(page.pathToProcessed));
        // The stored size must equal the written file's length exactly, with a delta of 0.
        assertEquals(new File(page.pathToProcessed).length(), page.size, 0);
        // Passing the result back to the send screen lets it take the edited page before the
        // viewer is opened again.
        shadowOf(send).receiveResult(open.intent, Activity.RESULT_OK, null);

        // The original: the processed copy goes.
        open = openViewer(send);
        viewer = loaded(open);
        // Segment 0 selects the original, as the useOriginal assertions below show.
        segment(viewer, 0).performClick();
        settle();
        // Read after settling but before leaving, so it holds the processed copy's path that
        // leaving must delete.
        String processed = page.pathToProcessed;
        viewer.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        page = session.imageStore.get(0);
        assertTrue(page.useOriginal);
        assertNull(page.pathToProcessed);
        assertFalse(new File(processed).exists());
        shadowOf(send).receiveResult(open.intent, Activity.RESULT_OK, null);

        // A manual filter again, but the folder for processed pages can't be made: the page is left as it was.
        waitUntil(session::isDone);
        String pathBefore = page.pathToProcessed;
        ProcessingConfig configBefore = page.processingConfig;
        // Replacing the processedImages cache folder with a plain file of the same name makes
        // creating that folder fail.
        File folder = new File(app.getCacheDir(), "processedImages");
        // File.delete removes only an empty folder, so its files go first.
        for (File file : folder.listFiles()) {
            assertTrue(file.delete());
        }
        assertTrue(folder.delete());
        assertTrue(folder.createNewFile());
        open = openViewer(send);
        viewer = loaded(open);
        segment(viewer, 1).performClick();
        viewer.findViewById(R.id.checkBoxAuto).performClick();
        settle();
        viewer.onBackPressed();
        // The viewer returns 2 instead of RESULT_OK here, and the page keeps the original flag,
        // path and config it had before.
        assertEquals(2, shadowOf(viewer).getResultCode());
        page = session.imageStore.get(0);
        assertTrue(page.useOriginal);
        assertEquals(pathBefore, page.pathToProcessed);
        assertEquals(configBefore, page.processingConfig);
    }

    @Test
    public void leavingWaitsForTheTasksAtWorkAndEndsTheWorker() throws Exception {
        // A large picture of the gallery, not filtered yet.
        ImageProcessorProvider.ImageProcessor session = ImageProcessorProvider.createImageProcessor(app, "large",
                ImageProcessorProvider.DownscaleImageProcessor.class);
        ImagePath page = new ImagePath(UUID.randomUUID(), writePicture("large.jpg", 3).getPath(), null);
        session.imageStore.add(page);
        Intent intent = new Intent(app, ImageViewerActivity.class).putExtra("session_id", "large").putExtra("image_key", page.getKey());
        // Taken before any viewer starts, so the end of the test can check the count falls back to
        // it.
        long workers = workers();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on any thread are collected instead of going to the previous
        // handler, so a worker crash fails the assertion below. The old handler is restored in
        // finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Back before the page has loaded: the filtered page is saved once it has.
            ActivityController<ImageViewerActivity> viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup();
            // Pressed straight after setup, before the controls have shown.
            viewer.get().onBackPressed();
            // Asserted right after back returns with no settling, so back itself must wait until
            // the loaded page is filtered and saved.
            assertEquals(new ProcessingConfig(), page.processingConfig);
            assertTrue(blackAndWhite(page.pathToProcessed));
            viewer.pause().stop().destroy();

            // Back on the original while the tabs' tasks are still at work: no task writes into a
            // bitmap already recycled, and the worker thread ends with the screen.
            viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup();
            View controls = viewer.get().findViewById(R.id.controlPanel);
            // Waits until the control panel is visible before any segment is clicked.
            waitUntil(() -> controls.getVisibility() == View.VISIBLE);
            // Switching original, filter, original in quick succession leaves tasks running on the
            // worker thread when back is pressed.
            segment(viewer.get(), 0).performClick();
            segment(viewer.get(), 1).performClick();
            segment(viewer.get(), 0).performClick();
            viewer.get().onBackPressed();
            settle();
            viewer.pause().stop().destroy();
            assertTrue(page.useOriginal);
            // The list of crashes is the failure message, so any recorded exception appears in the
            // report.
            assertTrue(crashes.toString(), crashes.isEmpty());
            // Polling allows for the worker thread to end some time after destroy returns.
            waitUntil(() -> workers() == workers);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /** The viewers' worker threads alive: not daemons, of the highest priority. */
    private static long workers() {
        // Counts any live non-daemon thread at maximum priority, so only the difference from the
        // starting count is meaningful.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && !t.isDaemon() && t.getPriority() == Thread.MAX_PRIORITY).count();
    }

    private ShadowActivity.IntentForResult openViewer(SendFaxActivity send) {
        RecyclerView pages = send.findViewById(R.id.sendFaxPreviews);
        // Idling first lets the recycler view lay out its first item; without it
        // findViewHolderForAdapterPosition(0) can return null.
        shadowOf(Looper.getMainLooper()).idle();
        pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.faxPreview).performClick();
        // Robolectric records the started activity instead of launching it, so each caller builds
        // the viewer itself from this intent.
        ShadowActivity.IntentForResult open = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(ImageViewerActivity.class.getName(), open.intent.getComponent().getClassName());
        return open;
    }

    private static ImageViewerActivity loaded(ShadowActivity.IntentForResult open) {
        // A new viewer is built from the recorded intent each time, then waited on until its
        // controls show.
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, open.intent).setup().get();
        View controls = viewer.findViewById(R.id.controlPanel);
        waitUntil(() -> controls.getVisibility() == View.VISIBLE);
        return viewer;
    }

    private static View segment(ImageViewerActivity viewer, int index) {
        return ((ViewGroup) viewer.findViewById(R.id.segmentWidget)).getChildAt(index);
    }

    /** Lets the viewer's filter task on its worker thread finish. */
    private static void settle() throws InterruptedException {
        // Twenty-five rounds of 20 ms, about half a second. The looper clock advances for posted
        // callbacks while real time passes for the worker thread.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Nearly every pixel of the saved JPEG is black or white. */
    private static boolean blackAndWhite(String path) {
        Mat gray = Imgcodecs.imread(path, Imgcodecs.IMREAD_GRAYSCALE);
        Mat mid = new Mat();
        // Gray values from 40 to 215 inclusive count as mid-tones.
        Core.inRange(gray, new org.opencv.core.Scalar(40), new org.opencv.core.Scalar(215), mid);
        // Passes with under 2% mid-tones, which for 600x800 means at most 9599 pixels. An
        // unreadable file gives an empty Mat and fails on the total check.
        return gray.total() > 0 && Core.countNonZero(mid) < gray.total() / 50;
    }

    private SendFaxActivity compose(File picture) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        // The send screen receives the picture paths as a string list extra.
        Intent intent = new Intent(app, SendFaxActivity.class)
                .putStringArrayListExtra("images_list", paths)
                .putExtra("source_type", 0);
        return Robolectric.buildActivity(SendFaxActivity.class, intent).setup().get();
    }

    /** A photo of a page, 600x800 times scale: greyish paper with dark lines. */
    private File writePicture(String name, int scale) throws Exception {
        // The canvas is scaled so the same 600x800 layout fills a larger bitmap, so scale 3 gives
        // 1800x2400.
        Bitmap bitmap = Bitmap.createBitmap(600 * scale, 800 * scale, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        // Both the paper (gray about 166) and the ink (about 61) fall in blackAndWhite's mid-tone
        // range, so an unfiltered page fails that check.
        canvas.drawColor(Color.rgb(170, 165, 160));
        Paint ink = new Paint();
        ink.setColor(Color.rgb(60, 60, 70));
        // Bars 8 pixels tall every 30 pixels, starting at y 40 and ending at y 730: 24 bars in
        // all.
        for (int y = 40; y < 760; y += 30) {
            canvas.drawRect(40, y, 560, y + 8, ink);
        }
        File file = new File(app.getExternalFilesDir(null), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

}
