/*
 * Queues fax jobs as intents that IntentService handles one at a time on its worker thread. A job
 * either turns a session's images into a PDF, one page each, or reuses a PDF path the caller
 * supplies. Both paths end in sendFile, which fetches a token and sends the fax with up to three
 * attempts. A PDF generated by the service is saved under the cache folder and deleted after
 * sending.
 */
package com.elromex.starfax.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;

import com.elromex.starcommon.settings.SettingsManager;
import com.elromex.starfax.api.FaxApi;
import com.elromex.starfax.api.FaxRequest;
import com.elromex.starfax.util.ExifUtils;
import com.elromex.starfax.util.ExifUtils.Rotation;
import com.elromex.starfax.image.BitmapLoader;
import com.elromex.starfax.ui.image.ImagePath;
import com.elromex.starfax.ui.imaging.ImageProcessorProvider;
import com.elromex.starfax.ui.imaging.ImageProcessorProvider.ImageProcessor;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendFaxService extends IntentService {
    private static final Logger logger = LoggerFactory.getLogger(SendFaxService.class);
    /**
     * These action and extra keys are shared by enqueueFax and onHandleIntent, so a change on one
     * side must be made on the other.
     */
    private static final String ACTION_SEND_FAX = "com.elromex.starfax.service.ACTION_SEND_FAX";
    private static final String ACTION_SEND_FAX_PDF = "com.elromex.starfax.service.ACTION_SEND_FAX_PDF";
    private static final String PDF_DATA = "pdf_data";
    private static final String TO_DIDS = "to_dids";
    private static final String FROM_DID = "from_did";
    private static final String SESSION_ID = "session_id";
    private static final String SEND_FAX_FIELDS = "send_fax_fields";

    public SendFaxService() {
        super("SendFaxService");
    }

    /**
     * A non-null pdfData selects the PDF action, and only its first entry is read later. toDids is
     * cast to a raw ArrayList, so the list passed in must be an ArrayList at runtime or the cast
     * throws ClassCastException.
     */
    public static void enqueueFax(Context context, ArrayList<String> pdfData, String sessionId, FaxRequest faxRequest, List<String> toDids, String fromDid) {
        Intent intent = new Intent(context, SendFaxService.class);
        if (pdfData != null) {
            intent.setAction(ACTION_SEND_FAX_PDF);
            intent.putStringArrayListExtra(PDF_DATA, pdfData);
        } else {
            intent.setAction(ACTION_SEND_FAX);
        }

        intent.putExtra(SESSION_ID, sessionId);
        intent.putExtra(SEND_FAX_FIELDS, faxRequest);
        intent.putExtra(TO_DIDS, (ArrayList) toDids);
        intent.putExtra(FROM_DID, fromDid);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent with no action, or with an unknown action, is ignored.
        if (intent.getAction() != null) {
            final String action = intent.getAction();
            switch (action) {
                case ACTION_SEND_FAX:
                    String sessionId = intent.getStringExtra(SESSION_ID);
                    FaxRequest faxRequest = (FaxRequest) intent.getSerializableExtra(SEND_FAX_FIELDS);
                    ArrayList<String> toDids = intent.getStringArrayListExtra(TO_DIDS);
                    String fromDid = intent.getStringExtra(FROM_DID);

                    // sessionId is not checked here. When it is null, generateAndSend skips
                    // generating a PDF.
                    if (fromDid != null
                            && toDids != null
                            && faxRequest != null) {
                        generateAndSend(sessionId, faxRequest, toDids, fromDid);
                    } else {
                        logger.warn("Some of sendFax parameters may be a null. Send fax has stopped!");
                    }

                    break;
                case ACTION_SEND_FAX_PDF:
                    faxRequest = (FaxRequest) intent.getSerializableExtra(SEND_FAX_FIELDS);
                    toDids = intent.getStringArrayListExtra(TO_DIDS);
                    fromDid = intent.getStringExtra(FROM_DID);
                    final String pdfFilePath;
                    // Without the PDF_DATA extra the job ends at this point, and when it is
                    // present only the first path in the list is used.
                    if (intent.hasExtra(PDF_DATA)) {
                        final ArrayList<String> listPdfData = intent.getStringArrayListExtra(PDF_DATA);
                        pdfFilePath = listPdfData.get(0);
                    } else {
                        logger.warn("No intent extra {}", PDF_DATA);
                        return;
                    }

                    if (fromDid != null
                            && toDids != null
                            && faxRequest != null) {
                        File pdfFile = new File(pdfFilePath);
                        sendFile(pdfFile, faxRequest, toDids, fromDid);
                    } else {
                        logger.warn("Some of sendFax parameters may be a null. Send fax has stopped!");
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Makes up to three attempts, and each one fetches a fresh token and then sends, blocking on
     * both Rx results. Any Throwable counts as a failed attempt, which is logged and followed by a
     * two-second pause. For example, two failures and then a success means two pauses and about
     * four seconds of waiting. After the third failure the loop ends with nothing more than the
     * logged errors, and an interrupt during a pause abandons the attempts that remain.
     */
    private void sendFile(File file,
                          FaxRequest faxRequest,
                          List<String> toDids,
                          String fromDid) {
        final SettingsManager settingsManager = new SettingsManager(getBaseContext());
        // The same saved user id is used both to fetch the token and to send.
        final Integer accountId = settingsManager.loadSettings().getUserID();
        final FaxApi faxApi = FaxApi.getInstance(getBaseContext());
        int sendFaxAttempts = 0;
        try {
            while (sendFaxAttempts < 3) {
                try {
                    String token = faxApi.getToken(accountId).blockingGet();
                    faxApi.sendFax(fromDid,
                            toDids,
                            token,
                            accountId,
                            file,
                            faxRequest).blockingAwait();
                } catch (Throwable e) {
                    logger.error("Failed to send fax\n", e);
                    Thread.sleep(2000);
                    sendFaxAttempts += 1;
                    continue;
                }
                // This break is reached only when the send completed without throwing.
                break;
            }
        } catch (InterruptedException e) {
            logger.error("Can not send fax", e);
        }
    }

    private void generateAndSend(String sessionId,
                                 FaxRequest faxRequest,
                                 List<String> toDids,
                                 String fromDid) {
        File pdfFile = null;
        if (sessionId != null) {
            pdfFile = generatePdf(sessionId);
            if (pdfFile != null) {
                logger.info("generated pdf file: {}, size: {}", pdfFile.getAbsolutePath(), Formatter.formatFileSize(getApplicationContext(), pdfFile.length()));
            }
        }

        sendFile(pdfFile, faxRequest, toDids, fromDid);

        // Delete the generated PDF whether or not sending succeeded; a shared PDF is the user's own
        // file and is left alone.
        if (pdfFile != null
                && !pdfFile.delete()) {
            logger.warn("PDF file is not deleted");
        }
    }

    /**
     * Starts the session's image processor and adds one page per stored image, choosing either the
     * original or the processed file. Pages whose image fails to load, or loads as null, are kept
     * blank. The document is saved under a random name in the generatedPDFs cache folder, and then
     * the processor is destroyed. Null is returned when that folder cannot be used.
     */
    private File generatePdf(String sessionId) {
        File pdfFile;
        ImageProcessor imageProcessor = ImageProcessorProvider.getImageProcessor(sessionId);
        imageProcessor.start();
        List<ImagePath> items = imageProcessor.imageStore;
        final PDDocument document = new PDDocument();
        for (ImagePath imagePath : items) {
            // The page is added before its image loads, so the page count always equals the number
            // of images.
            PDPage page = new PDPage(new PDRectangle(610f, 792f));
            document.addPage(page);

            try (PDPageContentStream contentStream
                         = new PDPageContentStream(document, page)) {
                final String pathToImage;
                if (imagePath.useOriginal) {
                    pathToImage = imagePath.pathToOriginal;
                } else {
                    pathToImage = imagePath.pathToProcessed;
                }

                final PDImageXObject image = BitmapLoader
                        .fromFile(document, pathToImage);

                if (image != null) {
                    int targetWidth = 0;
                    int targetHeight = 0;
                    int x = 0;
                    int y = 0;
                    // Area of the page available for the image, without margins
                    final float actualPageWidth = 567f;
                    final float actualPageHeight = 720f;
                    // The EXIF rotation of the chosen file sets the page's view rotation, and it
                    // also decides which layout is used below.
                    final Rotation rotation = ExifUtils.readRotation(pathToImage);
                    page.setRotation(rotation.degrees);
                    switch (rotation) {
                        case DEGREE_0:
                        case DEGREE_180:
                            // Fits the image inside the 567 by 720 area while keeping its aspect
                            // ratio. For a 1000 by 800 image, scale is min(0.567, 0.9) = 0.567,
                            // which gives 567 by 454.
                            float scale = Math.min(actualPageWidth / image.getWidth(), actualPageHeight / image.getHeight());
                            targetWidth = Math.round(scale * image.getWidth());
                            targetHeight = Math.round(scale * image.getHeight());

                            // Integer division centres the image and rounds down. With the 567 by
                            // 454 example, x = 43 / 2 = 21 and y = 338 / 2 = 169.
                            x = (610 - targetWidth) / 2;
                            y = (792 - targetHeight) / 2;
                            break;
                        case DEGREE_90:
                        case DEGREE_270:
                            // The media box is turned landscape, and the scale then limits the
                            // image width to 720 and its height to 567. For a 1000 by 800 image,
                            // scale is min(567/800, 720/1000) = 0.70875, giving 709 by 567 placed
                            // at x = 41 and y = 21.
                            page.setMediaBox(new PDRectangle(792f, 610f));
                            scale = Math.min(actualPageWidth / image.getHeight(), actualPageHeight / image.getWidth());
                            targetWidth = Math.round(scale * image.getWidth());
                            targetHeight = Math.round(scale * image.getHeight());

                            x = (792 - targetWidth) / 2;
                            y = (610 - targetHeight) / 2;
                            break;
                    }

                    // Draws at the computed offset in PDF user space, whose origin is the
                    // bottom-left corner of the media box.
                    contentStream.drawImage(image, x, y, targetWidth, targetHeight);
                }
            } catch (IOException e) {
                logger.error("Can not create PDImageXObject or PDPageContentStream", e);
            }
        }

        File folder = new File(getBaseContext().getCacheDir(), "generatedPDFs");
        // mkdir returns false when the folder already exists, so the isDirectory check lets an
        // existing folder through.
        boolean isSuccess = folder.mkdir();
        if (!isSuccess
                && !folder.isDirectory()) {
            logger.error("Can't create 'generatedPDFs' directory in cache folder");
            return null;
        }

        // A random UUID name keeps PDFs from jobs queued one after another from overwriting each
        // other.
        pdfFile = new File(folder, String.format("%s.pdf", UUID.randomUUID()));
        try {
            document.save(pdfFile);
            document.close();
        } catch (IOException e) {
            logger.error("Can not save pdf file or close stream", e);
        }

        // The processor is released only after saving, because its image files supply the page
        // content up to that point.
        ImageProcessorProvider.destroyImageProcessor(sessionId);
        return pdfFile;
    }
}
