/*
 * Queues a fax as a PDF download through the system DownloadManager. The server URL comes from
 * FaxApi for the user and fax ID, and when that URL cannot be built the error is logged and
 * nothing is queued. The file goes to the public Downloads folder with a notification that stays
 * visible once the download completes.
 */
package com.elromex.starfax.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.elromex.starfax.api.FaxApi;
import com.elromex.starfax.api.FaxService;
import com.elromex.starfax.models.FaxFile;

import java.net.MalformedURLException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FaxDownloader {

    private static final Logger logger = LoggerFactory.getLogger(FaxDownloader.class);

    public static void download(Context context, Integer userId, FaxFile faxFile) {
        logger.debug("downloadFaxFile, userId: {}, faxId: {}", userId, faxFile.getId());

        Uri uri = buildDownloadUri(context, userId, faxFile);
        if (uri == null) {
            return;
        }

        // The name is sender number, time and fax ID joined by underscores, e.g. sender 5551234
        // and ID 42 give 5551234_<time>_42.pdf; StringUtils.join writes a null element as an empty
        // string.
        String fileName = StringUtils.join(new String[] {
                faxFile.getFromDid(),
                faxFile.getTime().toString(),
                faxFile.getId().toString()
        }, "_") + ".pdf";

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDescription("Faxes");
        request.setTitle(fileName);

        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned download ID is discarded, so progress cannot be tracked from here.
        manager.enqueue(request);
    }

    private static Uri buildDownloadUri(Context context, Integer userId, FaxFile faxFile) {
        try {
            return Uri.parse(FaxApi.getInstance(context)
                    .getFaxFileUrl(
                            userId,
                            faxFile.getId(),
                            FaxService.FaxFileFormat.PDF)
                    .toString());
        } catch (MalformedURLException e) {
            logger.error("Failed to retrieve fax file Url.", e);
            // Null makes download return early without queuing anything.
            return null;
        }
    }
}
