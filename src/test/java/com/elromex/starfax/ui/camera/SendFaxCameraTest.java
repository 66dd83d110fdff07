package com.elromex.starfax.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.elromex.starcommon.settings.SettingsProvider;
import com.elromex.starfax.AppTestCase;
import com.elromex.starfax.R;
import com.elromex.starfax.api.FaxApi;
import com.elromex.starfax.faxes.FaxesProvider;
import com.elromex.starfax.models.FaxFile;
import com.elromex.starfax.observable.ListObserverAdapter;
import com.elromex.starfax.observable.ObservableList;
import com.elromex.starfax.service.SendFaxService;
import com.elromex.starfax.syncadapters.FaxesSyncService;
import com.elromex.starfax.syncadapters.SettingsSyncService;
import com.elromex.starfax.ui.MainActivity;
import com.elromex.starfax.ui.image.ImagePath;
import com.elromex.starfax.ui.imaging.ImageProcessorProvider;
import com.elromex.starfax.ui.sendfax.SendFaxActivity;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

/**
 * Drives the camera screen against Robolectric's shadowed Camera. The test plays the device's part
 * itself: it raises the preview surface, reports focus and hands over the JPEG from a thread of
 * its own.
 */
public class SendFaxCameraTest extends AppTestCase {

    /**
     * The image processor of the camera screen's session. The tests that wait on its pages set it.
     */
    private ImageProcessorProvider.ImageProcessor session;

    @Test
    public void photosTakenWithTheCameraAreSentAfterARetake() throws Exception {
        int sentBefore = setUpCamera();
        SendFaxActivity send = photographAndReview(Color.WHITE, Color.LTGRAY);
        RecyclerView pages = send.findViewById(R.id.sendFaxPreviews);
        // Kept so the wait below can tell when the retake has replaced page 0's original.
        String firstPage = session.imageStore.get(0).pathToOriginal;

        // Retake of the first page: the camera opens for that page only.
        pages.getChildAt(0).findViewById(R.id.retake).performClick();
        ShadowActivity.IntentForResult retakeRequest = shadowOf(send).getNextStartedActivityForResult();
        CameraActivity retake = Robolectric.buildActivity(CameraActivity.class, retakeRequest.intent).setup().get();
        takePhoto(retake, Color.DKGRAY);
        // Both conditions are needed: the path changes before the new file is saved, and only a
        // saved file shows without the loading view.
        waitUntil(() -> !session.imageStore.get(0).pathToOriginal.equals(firstPage) && saved(session.imageStore));
        // The retaken picture, opened from the strip, shows at once: its file is stored.
        RecyclerView strip = retake.findViewById(R.id.imagePreviews);
        strip.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picture = retake.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        assertEquals(View.GONE, picture.findViewById(R.id.loadingContainer).getVisibility());
        retake.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        retake.findViewById(R.id.nextButton).performClick();
        // Hands the camera's result back to the pages screen under the intent that started the
        // retake, as the system would on return.
        shadowOf(send).receiveResult(retakeRequest.intent, Activity.RESULT_OK, shadowOf(retake).getResultIntent());
        assertEquals(2, session.imageStore.size());

        // Back from the pages goes to the camera for more: a third page joins the list.
        send.onBackPressed();
        Intent more = shadowOf(send).getNextStartedActivity();
        CameraActivity addMore = Robolectric.buildActivity(CameraActivity.class, more).setup().get();
        takePhoto(addMore, Color.WHITE);
        waitUntil(() -> session.imageStore.size() == 3 && saved(session.imageStore));
        addMore.findViewById(R.id.nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView binds only rows that are laid out, so the third page is scrolled to and
        // the looper is idled before its holder is looked up.
        pages.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pages.getAdapter().getItemCount());
        assertNotNull(pages.findViewHolderForAdapterPosition(2));

        assertEquals(Integer.valueOf(3), sendFax(send, sentBefore).getPageCount());
    }

    @Test
    public void photosTakenOnAScreenTallerThanThePreviewAreProcessedAndSent() throws Exception {
        // A 360x740dp phone: the 16:9 preview is letterboxed, so there is nothing to crop.
        RuntimeEnvironment.setQualifiers("w360dp-h740dp");
        int sentBefore = setUpCamera();
        SendFaxActivity send = photographAndReview(Color.WHITE, Color.LTGRAY);
        assertEquals(Integer.valueOf(2), sendFax(send, sentBefore).getPageCount());
    }

    @Test
    public void aPhotoProcessedBeforeTheScreenHasRecordedItIsMarkedSaved() throws Exception {
        giveTheDeviceACamera();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The screen is busy while the device hands the photo over, so its file is written first.
        takePhoto(camera, Color.WHITE, true);
        session = ImageProcessorProvider.getImageProcessor(cameraScreen(camera).sessionId);
        waitUntil(() -> session.imageStore.size() == 1 && session.imageStore.get(0).isOriginalSaved);
    }

    @Test
    public void theStripHearsOfASavedPhotoOnTheMainThread() throws Exception {
        giveTheDeviceACamera();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        RecyclerView strip = camera.findViewById(R.id.imagePreviews);
        List<Thread> threads = new CopyOnWriteArrayList<>();
        strip.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                threads.add(Thread.currentThread());
            }
        });
        takePhoto(camera, Color.WHITE);
        // The first notification can come from whichever thread finished the save, so the wait
        // allows for it.
        waitUntil(() -> !threads.isEmpty());
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
    }

    @Test
    public void aPageDeletedWhileItsPhotoIsProcessedIsLeftOut() throws Exception {
        giveTheDeviceACamera();
        List<String> errors = logOf(ImageProcessor.class);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        session = ImageProcessorProvider.getImageProcessor(cameraScreen(camera).sessionId);
        // The page is deleted as soon as the screen has recorded it, while its photo is processed.
        session.imageStore.registerObserver(new ListObserverAdapter<ImagePath>() {
            @Override
            public void onItemInserted(ObservableList<ImagePath> list, int index, ImagePath item) {
                // Posted rather than removed in place, so the list is not changed while it is
                // still notifying its observers. The removal runs on the next idle of the main
                // looper, while the photo is still processed.
                new Handler(Looper.getMainLooper()).post(() -> list.remove(item));
            }
        });
        takePhoto(camera, Color.WHITE);
        // The session must finish even though its only page is gone, and it must log no onError
        // line for the missing page.
        waitUntil(() -> session.imageStore.isEmpty() && session.isDone());
        assertTrue(errors.toString(), errors.stream().noneMatch(error -> error.startsWith("onError")));
    }

    @Test
    public void aRecreatedCameraScreenGoesOnWithItsSessionAndOneCamera() throws Exception {
        giveTheDeviceACamera();
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).setup();
        takePhoto(screen.get(), Color.WHITE);
        String sessionId = cameraScreen(screen.get()).sessionId;
        session = ImageProcessorProvider.getImageProcessor(sessionId);
        waitUntil(() -> session.imageStore.size() == 1 && session.imageStore.get(0).isOriginalSaved);
        // Recreated while the photo is shown full-size, as after a change of the device's settings.
        ((RecyclerView) screen.get().findViewById(R.id.imagePreviews)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        // After recreation there must be one screen fragment and one child. A restored fragment
        // next to a new one would open a second camera.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
        CameraFragment2 recreated = cameraScreen(screen.get());
        assertEquals(sessionId, recreated.sessionId);
        assertEquals(1, recreated.getChildFragmentManager().getFragments().size());
        takePhoto(screen.get(), Color.LTGRAY);
        waitUntil(() -> session.imageStore.size() == 2);
    }

    @Test
    public void aCameraClosedRightAfterOpeningIsReleased() throws Exception {
        giveTheDeviceACamera();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraFragment controller = (CameraFragment) cameraScreen(camera).cameraController;
        // The camera opens asynchronously, so the test waits for it before closing it.
        waitUntil(() -> controller.camera != null);
        controller.closeCamera();
        // awaitState polls without running the main looper. Whatever the camera thread posts to
        // the main thread therefore stays queued until the idle below, and the camera must still
        // be null afterwards.
        awaitState(controller, CLOSED);
        // Opened and closed again while the main thread is busy.
        controller.openCamera();
        awaitState(controller, OPENED);
        controller.closeCamera();
        awaitState(controller, CLOSED);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.camera);
    }

    @Test
    public void theCameraIsLetGoWhenTheScreenLeavesAndTakenAgainWhenItReturns() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // No camera yet: opening fails and is tried again.
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraFragment controller = (CameraFragment) cameraScreen(screen.get()).cameraController;
        // Runs the delayed open retries for a second. With no camera info registered, each attempt
        // fails.
        idle(1000);
        // The screen leaves, then the camera comes free: it is not taken.
        screen.pause().stop();
        giveTheDeviceACamera();
        // Two seconds of retries while the screen is stopped must leave the camera unopened.
        idle(2000);
        assertNull(controller.camera);

        // Back on screen it is; the flash is turned on, the shutter pressed, and the screen leaves
        // while the camera focuses.
        screen.restart().resume();
        waitUntil(() -> controller.camera != null);
        screen.get().findViewById(R.id.ledButton).performClick();
        screen.get().findViewById(R.id.shotButton).performClick();
        // The screen leaves only once focusing has started, so the close happens in the middle of
        // a shot.
        waitUntil(shadowOf(controller.camera)::hasRequestedAutoFocus);
        screen.pause().stop();
        waitUntil(() -> controller.camera == null);
        // The camera opened on return, with its flash off as a device opens it, gets the flash and
        // takes the next photo.
        giveTheDeviceACamera();
        screen.restart().resume();
        waitUntil(() -> controller.camera != null);
        // The fresh device reports flash off, so flash on here can only come from the screen
        // reapplying the LED setting.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, controller.camera.getParameters().getFlashMode());
        takePhoto(screen.get(), Color.WHITE);
        session = ImageProcessorProvider.getImageProcessor(cameraScreen(screen.get()).sessionId);
        waitUntil(() -> session.imageStore.size() == 1);
    }

    /** Signs in, syncs, and gives the device a back camera; returns the number of sent faxes. */
    private int setUpCamera() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        // Alice's settings on the server turn the black-and-white filter off: pages keep the photo.
        runSync(SettingsSyncService.class, SettingsProvider.getAuthority());
        // Counted on the server before sending, so that sendFax can check that exactly one fax was
        // added.
        int sentBefore = FaxApi.getInstance(app).getFaxes(2001, -3).blockingGet().size();
        giveTheDeviceACamera();
        return sentBefore;
    }

    /** Gives the device a back camera with a flash, off, and the app the right to use it. */
    private void giveTheDeviceACamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The clockwise turn the sensor image needs to be upright in the device's natural
        // orientation.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // What the device's camera reports: wide picture and preview sizes, JPEG thumbnail sizes.
        Camera device = Camera.open(0);
        Camera.Parameters capabilities = device.getParameters();
        // Camera.Parameters has no setters for the supported lists, so they are written in its raw
        // key/value form.
        capabilities.set("picture-size-values", "1920x1080,1280x720");
        capabilities.set("preview-size-values", "1920x1080,1280x720");
        capabilities.setPreviewSize(1920, 1080);
        // The 0x0 entry lets the app ask for no JPEG thumbnail.
        capabilities.set("jpeg-thumbnail-size-values", "320x180,0x0");
        capabilities.set("flash-mode-values", "off,on");
        capabilities.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        device.setParameters(capabilities);
        device.release();
    }

    /** From the fax screen's Photo button, takes one picture per paper colour and opens the pages. */
    private SendFaxActivity photographAndReview(int... papers) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView sendFax = main.findViewById(R.id.btnSendFax);
        // Pressed only once the button shows its final label. Before that the click does not lead
        // to the fax form.
        waitUntil(() -> sendFax.getText().toString().equals(main.getString(R.string.btn_send_fax)));
        sendFax.performClick();
        main.findViewById(R.id.photoButton).performClick();

        ShadowActivity.IntentForResult cameraRequest = shadowOf(main).getNextStartedActivityForResult();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraRequest.intent).setup().get();
        for (int paper : papers) {
            takePhoto(camera, paper);
        }
        CameraFragment2 cameraScreen = cameraScreen(camera);
        session = ImageProcessorProvider.getImageProcessor(cameraScreen.sessionId);
        // Next is pressed only when every page's original is saved and in use, so the result
        // carries all of them.
        waitUntil(() -> session.imageStore.size() == papers.length && saved(session.imageStore));
        camera.findViewById(R.id.nextButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        shadowOf(main).receiveResult(cameraRequest.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());

        ShadowActivity.IntentForResult compose = shadowOf(main).getNextStartedActivityForResult();
        SendFaxActivity send = Robolectric.buildActivity(SendFaxActivity.class, compose.intent).setup().get();
        RecyclerView pages = send.findViewById(R.id.sendFaxPreviews);
        waitUntil(() -> pages.getChildCount() > 0);
        return send;
    }

    /** Sends the reviewed pages to 8135550104 and runs SendFaxService; returns the new fax. */
    private FaxFile sendFax(SendFaxActivity send, int sentBefore) throws Exception {
        View next = send.findViewById(R.id.nextButton);
        waitUntil(next::isEnabled);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = send.getSupportFragmentManager().findFragmentByTag("faxSendDetailsFragment").getView();
        TextView sendButton = form.findViewById(R.id.sendFaxButton);
        waitUntil(() -> sendButton.getText().toString().equals(send.getString(R.string.btn_send_fax)));
        ((TextView) form.findViewById(R.id.enterRecipient)).setText("8135550104");
        sendButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());

        Intent service = shadowOf(app).getNextStartedService();
        // Flags 0 and start id 1. The service stops itself once its work is done, which the wait
        // relies on.
        ServiceController<SendFaxService> sender = Robolectric.buildService(SendFaxService.class, service).create().startCommand(0, 1);
        waitUntil(() -> shadowOf(sender.get()).isStoppedBySelf());
        sender.destroy();
        assertEquals(sentBefore + 1, FaxApi.getInstance(app).getFaxes(2001, -3).blockingGet().size());
        FaxFile newest = null;
        // The new fax is taken to be the one with the highest id.
        for (FaxFile f : FaxApi.getInstance(app).getFaxes(2001, -3).blockingGet()) {
            if (newest == null || f.getId() > newest.getId()) {
                newest = f;
            }
        }
        assertEquals("8135550104", newest.getToDid());
        return newest;
    }

    private static boolean saved(List<ImagePath> pages) {
        for (ImagePath page : pages) {
            // A page counts only when its original is saved and is the image in use. One unsaved
            // page makes the whole list unsaved, and an empty list counts as saved.
            if (!page.isOriginalSaved || !page.useOriginal) {
                return false;
            }
        }
        return true;
    }

    private static CameraFragment2 cameraScreen(CameraActivity activity) {
        return (CameraFragment2) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * The shutter is pressed in the app; the device's part follows: the preview surface comes up,
     * focus is reported and the camera hands over the JPEG, on a thread of its own.
     */
    private void takePhoto(CameraActivity activity, int paper) throws Exception {
        takePhoto(activity, paper, false);
    }

    /** With a busy screen the main thread runs only a second after the device has handed over. */
    private void takePhoto(CameraActivity activity, int paper, boolean busyScreen) throws Exception {
        CameraFragment controller = (CameraFragment) cameraScreen(activity).cameraController;
        waitUntil(() -> controller.camera != null);
        SurfaceView surface = (SurfaceView) controller.previewView.getChildAt(0);
        // A portrait surface: the 1920x1080 preview turned by the sensor's 90° is 1080x1920.
        // Preview cannot start before the surface is reported.
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, 1080, 1920);

        activity.findViewById(R.id.shotButton).performClick();
        ShadowCamera device = shadowOf(controller.camera);
        // The shutter asks for focus first. The picture is handed over only after focus is
        // reported, as a device would do it.
        waitUntil(device::hasRequestedAutoFocus);
        byte[] jpeg = photo(paper);
        onDeviceThread(() -> {
            device.invokeAutoFocusCallback(true, controller.camera);
            // The callback the app passed to takePicture is read from the Camera object and called
            // directly with the test's JPEG.
            Camera.PictureCallback jpegCallback = (Camera.PictureCallback) field(controller.camera, "mJpegCallback");
            jpegCallback.onPictureTaken(jpeg, controller.camera);
        }, busyScreen);
    }

    private static byte[] photo(int paper) {
        // A 1280x720 picture, one of the listed picture sizes. Bars 10 px wide start at x = 60,
        // 100, … 1180, giving 29 bars from y = 60 to 660, so the page is not one flat colour.
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(paper);
        Paint ink = new Paint();
        ink.setColor(Color.BLACK);
        for (int x = 60; x < 1220; x += 40) {
            canvas.drawRect(x, 60, x + 10, 660, ink);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** CameraFragment's states. */
    private static final int OPENED = 0, CLOSED = 1;

    /** Waits for the camera thread to reach a state, without running the main looper. */
    private static void awaitState(CameraFragment controller, int state) throws InterruptedException {
        // Gives up after 500 × 10 ms = 5 s, and the assert then reports the state last seen.
        for (int i = 0; i < 500 && controller.state != state; i++) {
            Thread.sleep(10);
        }
        assertEquals(state, controller.state);
    }

    /** Runs the main looper, and so the clock of the delayed tasks, for a while. */
    private static void idle(int millis) throws InterruptedException {
        // Each step moves the looper clock and real time by 20 ms, so background threads also
        // progress. For example, idle(1000) takes 50 steps.
        for (int i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static Object field(Object target, String name) {
        try {
            // Looked up on Camera itself, so the target must be a Camera instance.
            Field field = Camera.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the device's callback on a thread of its own while the main looper keeps running; with
     * a busy screen the main looper runs only a second after the callback.
     */
    private static void onDeviceThread(Runnable callback, boolean busyScreen) throws InterruptedException {
        // An array, because the lambda cannot assign a local. It carries the device thread's
        // failure back to the test thread.
        Throwable[] failure = new Throwable[1];
        Thread device = new Thread(() -> {
            try {
                callback.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        device.start();
        if (busyScreen) {
            // The callback completes before the main looper runs at all. Any work it posted then
            // waits another second of real time.
            device.join();
            Thread.sleep(1000);
        }
        // The looper keeps running while the callback runs, so a callback that waits for the main
        // thread does not hang.
        while (device.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs whatever the callback posted just before its thread ended.
        shadowOf(Looper.getMainLooper()).idle();
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

}
