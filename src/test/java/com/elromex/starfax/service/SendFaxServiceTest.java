/*
 * Runs SendFaxService against the stub server and checks the fax it uploads by reading it back
 * through the API. One test builds a send-screen session of two pictures and checks the PDF's
 * pages and the cleanup afterwards. Another hands the service a file that is not yet a PDF, to see
 * one logged failure and then a retry. The third checks that BitmapLoader leaves no file open. The
 * service is started as Android would start it: enqueueFax records a service start, which the test
 * takes from the shadow application, builds with Robolectric and waits on until the service stops
 * itself.
 */
package com.elromex.starfax.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;

import com.elromex.starfax.AppTestCase;
import com.elromex.starfax.api.FaxApi;
import com.elromex.starfax.api.FaxRequest;
import com.elromex.starfax.api.FaxService.FaxFileFormat;
import com.elromex.starfax.image.BitmapLoader;
import com.elromex.starfax.models.FaxFile;
import com.elromex.starfax.ui.image.ImagePath;
import com.elromex.starfax.ui.imaging.ImageProcessorProvider;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class SendFaxServiceTest extends AppTestCase {

    @Test
    public void picturesOfASessionBecomeOnePdfPageEachAndANewFax() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        // The seeded folder may already hold faxes, so only the increase is checked.
        int sentBefore = sent().size();
        // A session as the send screen leaves it: an upright page and one taken sideways.
        String sessionId = UUID.randomUUID().toString();
        // The session is registered under a random id, and enqueueFax is given only that id, with
        // no file list, to find the pictures.
        ImageProcessorProvider.ImageProcessor session = ImageProcessorProvider.createImageProcessor(app, sessionId,
                ImageProcessorProvider.DownscaleImageProcessor.class);
        session.imageStore.add(page(picture("upright.jpg", 600, 800, ExifInterface.ORIENTATION_NORMAL)));
        // The EXIF tag marks this landscape picture as turned; the second PDF page below shows how
        // the service keeps that.
        session.imageStore.add(page(picture("sideways.jpg", 1280, 720, ExifInterface.ORIENTATION_ROTATE_90)));

        FaxRequest cover = new FaxRequest();
        cover.setSubject("Invoice");
        // The recipient list and the caller number become the fax's to and from numbers, as
        // checked below.
        SendFaxService.enqueueFax(app, null, sessionId, cover, new ArrayList<>(Arrays.asList("9415550102")), "9415550111");
        Intent intent = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) delivers the recorded intent with start id 1; the work finishes
        // asynchronously, so the test waits until the service calls stopSelf.
        ServiceController<SendFaxService> service = Robolectric.buildService(SendFaxService.class, intent).create().startCommand(0, 1);
        waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        List<FaxFile> sent = sent();
        assertEquals(sentBefore + 1, sent.size());
        FaxFile fax = sent.get(0);
        // The new fax is the one with the largest id, wherever the server places it in the list.
        for (FaxFile f : sent) {
            if (f.getId() > fax.getId()) {
                fax = f;
            }
        }
        assertEquals("9415550111", fax.getFromDid());
        assertEquals("9415550102", fax.getToDid());
        try (PDDocument pdf = PDDocument.load(FaxApi.getInstance(app).downloadFaxFile(2001, fax.getId(), FaxFileFormat.PDF).blockingGet())) {
            assertEquals(2, pdf.getNumberOfPages());
            PDPage upright = pdf.getPage(0);
            // The upright picture gives an unrotated page, and the sideways one a page with
            // rotation 90 and a different media-box width.
            assertEquals(0, upright.getRotation());
            assertEquals(610f, upright.getMediaBox().getWidth(), 0);
            PDPage sideways = pdf.getPage(1);
            assertEquals(90, sideways.getRotation());
            assertEquals(792f, sideways.getMediaBox().getWidth(), 0);
        }
        // The generated PDF and the session are gone; the pictures stay.
        assertEquals(0, new File(app.getCacheDir(), "generatedPDFs").list().length);
        try {
            // Looking up the ended session must throw IllegalStateException; if it returns
            // normally, the AssertionError fails the test.
            ImageProcessorProvider.getImageProcessor(sessionId);
            throw new AssertionError("session kept");
        } catch (IllegalStateException expected) {
        }
        assertTrue(new File(session.imageStore.get(0).pathToOriginal).exists());
    }

    @Test
    public void aFailedUploadIsLoggedAndTriedAgain() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        int sentBefore = sent().size();
        // The file is not a PDF yet, so the server refuses the first upload.
        File pdf = new File(app.getExternalFilesDir(null), "scan.pdf");
        Files.write(pdf.toPath(), "still scanning".getBytes());
        // The log is captured before enqueueing, so the first failure's message is not missed.
        List<String> errors = logOf(SendFaxService.class);

        SendFaxService.enqueueFax(app, new ArrayList<>(Arrays.asList(pdf.getPath())), null, new FaxRequest(),
                new ArrayList<>(Arrays.asList("9415550102")), "9415550111");
        ServiceController<SendFaxService> service = Robolectric.buildService(SendFaxService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The first try fails and is logged; the test then replaces the file before the next try.
        waitUntil(() -> !errors.isEmpty());
        assertTrue(errors.get(0).startsWith("Failed to send fax"));
        // The scan is finished within the 2 seconds before the next try.
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(pdf);
        }
        // The second try uploads the real PDF; exactly one error and one new fax show that the
        // service retried once, neither giving up nor sending twice.
        waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        assertEquals(sentBefore + 1, sent().size());
        assertEquals(1, errors.size());
    }

    @Test
    public void aPictureReadIntoThePdfIsNotLeftOpen() throws Exception {
        File picture = picture("page.jpg", 600, 800, ExifInterface.ORIENTATION_NORMAL);
        try (PDDocument document = new PDDocument()) {
            // The check runs while the document is open; the descriptors are inspected after it is
            // closed.
            assertEquals(600, BitmapLoader.fromFile(document, picture.getPath()).getWidth());
        }
        // The process's open files, as Linux lists them.
        for (File open : new File("/proc/self/fd").listFiles()) {
            // No open descriptor of the process may resolve to the picture, so neither the loader
            // nor the closed document still holds it.
            assertNotEquals(picture.getCanonicalFile(), open.getCanonicalFile());
        }
    }

    /**
     * A page that uses its original picture file, with the file's size in bytes; the third
     * constructor argument is left null.
     */
    private static ImagePath page(File picture) {
        ImagePath page = new ImagePath(UUID.randomUUID(), picture.getPath(), null);
        page.useOriginal = true;
        page.size = picture.length();
        return page;
    }

    /**
     * Writes a white JPEG of the given size and then sets its EXIF orientation tag, so the stored
     * pixels and the intended display can differ.
     */
    private File picture(String name, int width, int height, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.WHITE);
        File file = new File(app.getExternalFilesDir(null), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    private List<FaxFile> sent() {
        // Fetched from the server rather than the local database, so it shows what the upload
        // actually produced.
        return FaxApi.getInstance(app).getFaxes(2001, -3).blockingGet();
    }
}
