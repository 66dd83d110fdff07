/*
 * Exercises the send screen in Robolectric. Pictures or a PDF enter SendFaxActivity through the
 * intent the picker would build. Pages are processed in the ImageProcessorProvider session keyed
 * by the activity's sessionId, and Next then opens the details form. A valid form finishes the
 * screen and records a SendFaxService start, which some tests run against the server and check in
 * the user's sent faxes. Helpers write test pictures and files of exact size, build the start
 * intent, step to the form and run the recorded service until it stops itself.
 */
package com.elromex.starfax.ui.sendfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.elromex.starfax.AppTestCase;
import com.elromex.starfax.R;
import com.elromex.starfax.api.FaxApi;
import com.elromex.starfax.models.FaxFile;
import com.elromex.starfax.service.SendFaxService;
import com.elromex.starfax.faxes.FaxesProvider;
import com.elromex.starfax.syncadapters.FaxesSyncService;
import com.elromex.starfax.ui.MainActivity;
import com.elromex.starfax.ui.image.ImagePath;
import com.elromex.starfax.ui.imaging.ImageProcessorProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SendFaxActivityTest extends AppTestCase {

    @Test
    public void picturesFromTheGalleryAreSentAsOnePagePerPicture() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        // The count of the user's faxes in folder -3 before sending lets runSendFaxService, which
        // reads the same folder, check that exactly one was added.
        int sentBefore = FaxApi.getInstance(app).getFaxes(2001, -3).blockingGet().size();
        // Robolectric reports a permission as denied until it is granted, so storage read access
        // is granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView sendFax = main.findViewById(R.id.btnSendFax);
        // The button's label depends on whether the user has a fax number, as
        // aUserWithoutAFaxNumberIsToldSo shows, so waiting for the normal label waits until that
        // is known.
        waitUntil(() -> sendFax.getText().toString().equals(main.getString(R.string.btn_send_fax)));
        sendFax.performClick();
        main.findViewById(R.id.galleryButton).performClick();

        // The picker's part: the user picks two pictures.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AlbumSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<Image> picked = new ArrayList<>();
        // One portrait and one landscape picture, so both orientations pass through processing.
        picked.add(new Image(1, "one.jpg", writePicture("one.jpg", 600, 800).getPath(), true));
        picked.add(new Image(2, "two.jpg", writePicture("two.jpg", 800, 600).getPath(), true));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", picked));

        ShadowActivity.IntentForResult compose = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SendFaxActivity.class.getName(), compose.intent.getComponent().getClassName());
        SendFaxActivity send = Robolectric.buildActivity(SendFaxActivity.class, compose.intent).setup().get();
        RecyclerView pages = send.findViewById(R.id.sendFaxPreviews);
        View next = send.findViewById(R.id.nextButton);
        // Next stays disabled until the pages are processed.
        waitUntil(next::isEnabled);
        assertEquals(2, pages.getAdapter().getItemCount());
        next.performClick();
        // Idling runs the fragment transaction that Next queued, so the details fragment can be
        // found by its tag.
        shadowOf(Looper.getMainLooper()).idle();

        SendFaxDetailsFragment details = (SendFaxDetailsFragment) send.getSupportFragmentManager().findFragmentByTag("faxSendDetailsFragment");
        View form = details.getView();
        TextView sendButton = form.findViewById(R.id.sendFaxButton);
        waitUntil(() -> sendButton.getText().toString().equals(send.getString(R.string.btn_send_fax)));
        ((TextView) form.findViewById(R.id.enterRecipient)).setText("(941) 555-0102");
        ((TextView) form.findViewById(R.id.attention)).setText("Bob");
        ((TextView) form.findViewById(R.id.subject)).setText("Delivery note");
        ((TextView) form.findViewById(R.id.message)).setText("Two pages");
        ((TextView) form.findViewById(R.id.senderName)).setText("Alice");
        sendButton.performClick();

        assertTrue(send.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        // The service is only recorded, not run; runSendFaxService starts it as the system would.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SendFaxService.class.getName(), service.getComponent().getClassName());
        FaxFile fax = runSendFaxService(service, 2001, sentBefore);
        assertEquals("9415550102", fax.getToDid());
        assertEquals("9415550101", fax.getFromDid());
        // Two pictures give two pages.
        assertEquals(Integer.valueOf(2), fax.getPageCount());
    }

    @Test
    public void pagesAreMovedRemovedAndReselected() throws Exception {
        File a = writePicture("a.jpg", 600, 800);
        File b = writePicture("b.jpg", 600, 800);
        File c = writePicture("c.jpg", 600, 800);
        // No sign-in is needed here, since only the page handling on the device is exercised.
        SendFaxActivity send = compose(0, a, b, c);
        // The session's imageStore holds the pages in list order, and originals reads it after
        // each step.
        ImageProcessorProvider.ImageProcessor session = ImageProcessorProvider.getImageProcessor(send.sessionId);
        RecyclerView pages = send.findViewById(R.id.sendFaxPreviews);
        waitUntil(send.findViewById(R.id.nextButton)::isEnabled);

        // The first page is dragged over the second.
        pages.scrollBy(page(pages, 0).getWidth() / 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ItemTouchHelper.Callback drag = dragCallback(pages);
        // onMove is called directly with the holders at positions 0 and 1, where a real drag
        // gesture ends up, turning a, b, c into b, a, c.
        drag.onMove(pages, pages.findViewHolderForAdapterPosition(0), pages.findViewHolderForAdapterPosition(1));
        assertEquals(Arrays.asList(b.getPath(), a.getPath(), c.getPath()), originals(session));

        // The middle page is deleted.
        page(pages, 1).findViewById(R.id.delete).performClick();
        assertEquals(Arrays.asList(b.getPath(), c.getPath()), originals(session));

        // The first page is picked again from the gallery: same page, new picture, processed again.
        ImagePath before = session.imageStore.get(0);
        page(pages, 0).findViewById(R.id.retake).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(send).getNextStartedActivityForResult();
        // A retake asks the picker for at most one picture.
        assertEquals(1, picker.intent.getIntExtra("limit", 0));
        File d = writePicture("d.jpg", 800, 600);
        ArrayList<Image> picked = new ArrayList<>();
        picked.add(new Image(4, "d.jpg", d.getPath(), true));
        // Once processed, the page is drawn again in the list with its black-and-white picture.
        AtomicBoolean redrawn = new AtomicBoolean();
        // The observer flags the first change at position 0 seen after the page has a processed
        // path; because compareAndSet only moves from false, the flag stays true once set, however
        // many changes follow.
        pages.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                redrawn.compareAndSet(false, positionStart == 0 && session.imageStore.get(0).pathToProcessed != null);
            }
        });
        shadowOf(send).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", picked));
        waitUntil(redrawn::get);
        // d takes b's place at position 0, c stays second, and the page keeps the key it had
        // before the retake.
        assertEquals(Arrays.asList(d.getPath(), c.getPath()), originals(session));
        assertEquals(before.getKey(), session.imageStore.get(0).getKey());

        // Deleting the last pages ends the screen and sends the user back to the gallery.
        page(pages, 0).findViewById(R.id.delete).performClick();
        // Idling applies the first removal before the one remaining row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        page(pages, 0).findViewById(R.id.delete).performClick();
        assertTrue(send.isFinishing());
        // With no pages left the screen finishes with result code 2 and returns source_type 0, the
        // value compose put in the starting intent.
        assertEquals(2, shadowOf(send).getResultCode());
        assertEquals(0, shadowOf(send).getResultIntent().getIntExtra("source_type", -1));
    }

    @Test
    public void theFormChecksItsFieldsAndStripsTheNumbers() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        SendFaxActivity send = compose(0, writePicture("page.jpg", 600, 800));
        View form = details(send);
        TextView recipient = form.findViewById(R.id.enterRecipient);
        TextView attention = form.findViewById(R.id.attention);
        TextView subject = form.findViewById(R.id.subject);
        TextView message = form.findViewById(R.id.message);
        View sendButton = form.findViewById(R.id.sendFaxButton);

        // No recipient: the field is marked and nothing is sent.
        sendButton.performClick();
        assertNotNull(recipient.getCompoundDrawables()[2]);
        // No SendFaxService intent was recorded, so nothing was sent.
        assertNull(shadowOf(app).getNextStartedService());

        // Cover fields are all or nothing: a subject alone marks the two left empty.
        recipient.setText("(941) 555-0102, 813.555.0104");
        subject.setText("Delivery note");
        sendButton.performClick();
        // A valid recipient loses its mark; of the three cover fields, only the filled subject
        // stays unmarked.
        assertNull(recipient.getCompoundDrawables()[2]);
        assertNotNull(attention.getCompoundDrawables()[2]);
        assertNotNull(message.getCompoundDrawables()[2]);
        assertNull(subject.getCompoundDrawables()[2]);
        assertNull(shadowOf(app).getNextStartedService());

        attention.setText("Bob");
        message.setText("See attached");
        sendButton.performClick();
        Intent service = shadowOf(app).getNextStartedService();
        // Each number is stripped to digits and kept in the order typed; from_did is the default
        // number as digits, and session_id ties the service to this screen's processed pages.
        assertEquals(Arrays.asList("9415550102", "8135550104"), service.getStringArrayListExtra("to_dids"));
        assertEquals("9415550101", service.getStringExtra("from_did"));
        assertEquals(send.sessionId, service.getStringExtra("session_id"));
        assertTrue(send.isFinishing());
    }

    @Test
    public void aUserWithoutAFaxNumberIsToldSo() throws Exception {
        signIn("erin@harbor.test", "Miami2019x");
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        SendFaxActivity send = compose(0, writePicture("page.jpg", 600, 800));
        View form = details(send);
        ((TextView) form.findViewById(R.id.enterRecipient)).setText("9415550102");
        TextView sendButton = form.findViewById(R.id.sendFaxButton);
        // For a user without a fax number the button switches to a different label once that is
        // known.
        waitUntil(() -> sendButton.getText().toString().equals(send.getString(R.string.btn_send_fax_no_fax_number)));

        sendButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(send.getString(R.string.dialog_msg_no_fax_number),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(send.isFinishing());
    }

    @Test
    public void aSharedFileOverTwentyMegabytesIsRefused() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        File small = new File(app.getExternalFilesDir(null), "small.pdf");
        // A 1 MB file passes: no dialog appears and the screen stays open.
        sized(small, 1024 * 1024);
        SendFaxActivity fits = compose(1, small);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(fits.isFinishing());

        // 20.5 MB is over the 20 MB limit.
        File large = new File(app.getExternalFilesDir(null), "large.pdf");
        // 20 × 1024 × 1024 + 512 × 1024 = 21,495,808 bytes, which is above the 20,971,520-byte
        // limit.
        sized(large, 20 * 1024 * 1024 + 512 * 1024);
        SendFaxActivity tooLarge = compose(1, large);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Confirming the refusal dialog closes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tooLarge.isFinishing());
    }

    /** The send screen as the picker starts it: fileType 0 for pictures, 1 for a shared PDF. */
    private SendFaxActivity compose(int fileType, File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        // images_list carries every path in argument order, and source_type is always 0 here.
        Intent intent = new Intent(app, SendFaxActivity.class)
                .putStringArrayListExtra("images_list", paths)
                .putExtra("source_type", 0)
                .putExtra("file_type", fileType);
        return Robolectric.buildActivity(SendFaxActivity.class, intent).setup().get();
    }

    /** Next on the pages screen, once they are processed; returns the form. */
    private static View details(SendFaxActivity send) {
        View next = send.findViewById(R.id.nextButton);
        // Next is disabled until processing ends, so it is awaited first; idling after the click
        // runs the fragment transaction that adds the form.
        waitUntil(next::isEnabled);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return send.getSupportFragmentManager().findFragmentByTag("faxSendDetailsFragment").getView();
    }

    private static View page(RecyclerView pages, int position) {
        // Idling first applies pending adapter changes and layout;
        // findViewHolderForAdapterPosition returns null for a position with no laid-out row.
        shadowOf(Looper.getMainLooper()).idle();
        return pages.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> originals(ImageProcessorProvider.ImageProcessor session) {
        // Collects pathToOriginal for each page in store order; the processed picture is not
        // compared.
        List<String> paths = new ArrayList<>();
        for (ImagePath page : session.imageStore) {
            paths.add(page.pathToOriginal);
        }
        return paths;
    }

    /** The drag helper on the pages list, whose callback a drag gesture ends in. */
    private static ItemTouchHelper.Callback dragCallback(RecyclerView pages) throws Exception {
        // ItemTouchHelper attaches to a RecyclerView as one of its item decorations, so the
        // decorations are scanned for it and its private mCallback field is read by reflection.
        for (int i = 0; i < pages.getItemDecorationCount(); i++) {
            if (pages.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (ItemTouchHelper.Callback) callback.get(pages.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no drag helper");
    }

    private static void sized(File file, long length) throws Exception {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives a file of exactly the requested size without writing any content.
            out.setLength(length);
        }
    }

    /** Starts the service as the system does and waits for the fax to show in the user's Sent folder. */
    private FaxFile runSendFaxService(Intent intent, int userId, int sentBefore) throws Exception {
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        ServiceController<SendFaxService> service = Robolectric.buildService(SendFaxService.class, intent).create().startCommand(0, 1);
        // The service works in the background and calls stopSelf when done, and only then is the
        // server asked.
        waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        List<FaxFile> sent = FaxApi.getInstance(app).getFaxes(userId, -3).blockingGet();
        // Exactly one new fax must be in the folder; of its faxes, the one with the highest id is
        // returned.
        assertEquals(sentBefore + 1, sent.size());
        FaxFile newest = null;
        for (FaxFile f : sent) {
            if (newest == null || f.getId() > newest.getId()) {
                newest = f;
            }
        }
        assertNotNull(newest);
        return newest;
    }

    /** A picture on the device: a white sheet with dark lines of "text". */
    private File writePicture(String name, int width, int height) throws Exception {
        // Draws a pale sheet with dark 8-pixel bars every 30 pixels, 40 pixels in from each edge,
        // giving processing text-like content.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(235, 230, 220));
        Paint ink = new Paint();
        ink.setColor(Color.rgb(40, 40, 60));
        for (int y = 40; y < height - 40; y += 30) {
            canvas.drawRect(40, y, width - 40, y + 8, ink);
        }
        // Saved as a JPEG at quality 90 in a Pictures folder under the app's external files
        // directory; mkdirs does nothing when the folder already exists.
        File dir = new File(app.getExternalFilesDir(null), "Pictures");
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

}
