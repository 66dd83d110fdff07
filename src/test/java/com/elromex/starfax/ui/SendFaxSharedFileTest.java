/*
 * Checks that files shared from other apps end up as faxes. A shared PDF is sent unchanged, each
 * shared picture becomes one page, and content URIs without a file path work for both. A file URI
 * into the app's own data, or a stream that fails while being read, opens no send screen. Each
 * case goes from the login screen to the main screen and then the send screen. The send service is
 * then started by hand, and the newest fax in the list sent() returns is checked against the count
 * taken before sharing.
 */
package com.elromex.starfax.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elromex.starfax.AppTestCase;
import com.elromex.starfax.R;
import com.elromex.starfax.api.FaxApi;
import com.elromex.starfax.api.FaxService.FaxFileFormat;
import com.elromex.starfax.faxes.FaxesProvider;
import com.elromex.starfax.models.FaxFile;
import com.elromex.starfax.service.SendFaxService;
import com.elromex.starfax.syncadapters.FaxesSyncService;
import com.elromex.starfax.ui.sendfax.SendFaxActivity;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class SendFaxSharedFileTest extends AppTestCase {

    @Test
    public void aSharedPdfIsSentAsItIs() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        // Counted before sharing so that exactly one more fax can be expected afterwards.
        int sentBefore = sent().size();
        File pdf = writePdf("contract.pdf", 3);
        // Read now to compare with what the server returns when the fax is downloaded as PDF.
        byte[] content = Files.readAllBytes(pdf.toPath());

        // Another app shares the PDF.
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
        SendFaxActivity send = open(share);
        sendToBob(send);

        FaxFile fax = runSendFaxService(sentBefore);
        assertEquals(Integer.valueOf(3), fax.getPageCount());
        // Downloaded as PDF, the fax must equal the shared file byte for byte.
        assertArrayEquals(content, FaxApi.getInstance(app).downloadFaxFile(2001, fax.getId(), FaxFileFormat.PDF).blockingGet());
        // The user's own document stays where it was.
        assertTrue(pdf.exists());
    }

    @Test
    public void sharedPicturesAreSentOnePagePerPicture() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        int sentBefore = sent().size();
        ArrayList<Uri> pictures = new ArrayList<>();
        // Written to the public Downloads folder, outside the app's own data.
        pictures.add(Uri.fromFile(writePicture("scan1.jpg")));
        pictures.add(Uri.fromFile(writePicture("scan2.jpg")));

        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures);
        SendFaxActivity send = open(share);
        reviewAndSend(send);

        // Two pictures must give two pages.
        assertEquals(Integer.valueOf(2), runSendFaxService(sentBefore).getPageCount());
    }

    @Test
    public void aPdfFromAProviderWithoutAFilePathIsSentAndTheAppsOwnFilesAreRefused() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        int sentBefore = sent().size();
        File pdf = writePdf("offer.pdf", 2);

        SendFaxActivity send = open(new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, provided(pdf)));
        sendToBob(send);
        assertEquals(Integer.valueOf(2), runSendFaxService(sentBefore).getPageCount());

        // A file URI into the app's own data is not faxed.
        File own = new File(app.getFilesDir(), "offer.pdf");
        // Copied into getFilesDir so that its file URI points into the app's private data.
        Files.copy(pdf.toPath(), own.toPath());
        // shareToMain returns null when the main screen starts nothing, which is how a refused
        // share shows.
        assertNull(shareToMain(new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own))));

        // Nor is a shared stream that fails while it is read.
        Uri broken = Uri.parse("content://org.example.files/shared/broken.pdf");
        // Every read throws, so the failure comes while the stream is copied, not when it is
        // opened.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(broken, () -> new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection lost");
            }
        });
        assertNull(shareToMain(new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, broken)));
    }

    @Test
    public void picturesFromAProviderWithoutAFilePathAreSent() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        int sentBefore = sent().size();
        ArrayList<Uri> pictures = new ArrayList<>();
        pictures.add(provided(writePicture("page1.jpg")));
        pictures.add(provided(writePicture("page2.jpg")));

        SendFaxActivity send = open(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures));
        reviewAndSend(send);

        assertEquals(Integer.valueOf(2), runSendFaxService(sentBefore).getPageCount());
    }

    /** The file as another app's provider shares it: a stream, with no _data column to query. */
    private static Uri provided(File file) {
        // Only this exact URI is served, and only as an input stream from the shadow content
        // resolver.
        Uri uri = Uri.parse("content://org.example.files/shared/" + file.getName());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                // A missing file fails the test at once instead of looking like a stream error.
                throw new AssertionError(e);
            }
        });
        return uri;
    }

    /**
     * The share reaches the login screen, the share target, which signs in with the saved account
     * and hands it to the main screen, which opens the send screen with the shared files.
     */
    private SendFaxActivity open(Intent share) {
        Intent toSend = shareToMain(share);
        assertEquals(SendFaxActivity.class.getName(), toSend.getComponent().getClassName());
        return Robolectric.buildActivity(SendFaxActivity.class, toSend).setup().get();
    }

    /** What the main screen starts for the share, or null. */
    private Intent shareToMain(Intent share) {
        // The login screen receives the share intent directly and must finish after signing in
        // with the saved account.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, share).setup().get();
        waitUntil(login::isFinishing);
        Intent toMain = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // Null if the main screen started nothing for the share.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Next on the pages screen, once they are processed, then the form. */
    private static void reviewAndSend(SendFaxActivity send) {
        View next = send.findViewById(R.id.nextButton);
        // After clicking next, one idle lets the form fragment attach before sendToBob looks it up
        // by tag.
        waitUntil(next::isEnabled);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sendToBob(send);
    }

    /** The form, once ready, sent to Bob's fax number 9415550102. */
    private static void sendToBob(SendFaxActivity send) {
        View form = send.getSupportFragmentManager().findFragmentByTag("faxSendDetailsFragment").getView();
        TextView sendButton = form.findViewById(R.id.sendFaxButton);
        // The send button's label switching to btn_send_fax is the sign that the form is ready.
        waitUntil(() -> sendButton.getText().toString().equals(send.getString(R.string.btn_send_fax)));
        ((TextView) form.findViewById(R.id.enterRecipient)).setText("9415550102");
        sendButton.performClick();
    }

    private FaxFile runSendFaxService(int sentBefore) {
        // Robolectric only records the service start, so the service is created and started here
        // by hand with flags 0 and start id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SendFaxService.class.getName(), intent.getComponent().getClassName());
        ServiceController<SendFaxService> service = Robolectric.buildService(SendFaxService.class, intent).create().startCommand(0, 1);
        // Waiting for the service to stop itself ensures the send is over before the server's list
        // is read.
        waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        List<FaxFile> sent = sent();
        assertEquals(sentBefore + 1, sent.size());
        // The newest fax is the one with the highest id, so list order does not matter. The first
        // element exists because the size was just checked to be sentBefore + 1.
        FaxFile newest = sent.get(0);
        for (FaxFile f : sent) {
            if (f.getId() > newest.getId()) {
                newest = f;
            }
        }
        assertEquals("9415550102", newest.getToDid());
        return newest;
    }

    private List<FaxFile> sent() {
        // Faxes of user 2001 in folder -3, fetched from the server and blocking until they arrive.
        return FaxApi.getInstance(app).getFaxes(2001, -3).blockingGet();
    }

    /** Shared storage, outside the app's own data. */
    private static File shared() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Creates the public folder when it is missing; the result is ignored because the folder
        // may already exist.
        dir.mkdirs();
        return dir;
    }

    private static File writePdf(String name, int pages) throws Exception {
        File pdf = new File(shared(), name);
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                // Blank pages are enough, since only the page count and the bytes are checked.
                document.addPage(new PDPage());
            }
            document.save(pdf);
        }
        return pdf;
    }

    private static File writePicture(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Plain black on white, unlike the grey picture in the viewer test.
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setColor(Color.BLACK);
        for (int y = 40; y < 760; y += 30) {
            canvas.drawRect(40, y, 560, y + 8, ink);
        }
        File file = new File(shared(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

}
