/*
 * Turns a picked or shared Uri into a filesystem path that later code can open as a file. For
 * content URIs it first asks the provider for the media DATA column, and when that gives no path
 * it streams the content into a uniquely named file under the app cache's faxes directory. The
 * scheme test ignores case.
 */
package com.elromex.starfax.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UriPathResolver {

    private static final Logger logger = LoggerFactory.getLogger(UriPathResolver.class);

    /**
     * Content URIs yield the provider's DATA path, or else a copy in the cache (null when the copy
     * fails). File URIs yield their path. Any other scheme yields null.
     */
    public static String resolvePath(Context context, Uri originalUri) {
        if(originalUri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {

            String filePath = null;

            String[] projection = new String[] { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver()
                    .query(originalUri, projection, null, null, null);
            if (cursor != null) {
                boolean dataFound = false;
                // The DATA column is searched for by name first because a provider may leave it
                // out of the result, and getColumnIndexOrThrow would then throw.
                for(String column : cursor.getColumnNames()) {
                    if (column.equalsIgnoreCase(MediaStore.Images.Media.DATA)) {
                        dataFound = true;
                        break;
                    }
                }

                if(dataFound) {
                    int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                    // Only the first row is read; an empty cursor leaves filePath null and drops
                    // through to the copy below.
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(dataColumn);
                    }
                }

                cursor.close();
            }

            if(filePath != null) {
                return filePath;
            }

            File resultFile = new File("");

            // No file path available: copy the content into a cache file
            try {
                InputStream inputStream = context.getContentResolver().openInputStream(originalUri);
                File dir = new File(context.getCacheDir(), "faxes");
                dir.mkdirs();

                // A random UUID name keeps repeated shares from overwriting each other; the .pdf
                // extension is applied whatever the content's real type.
                resultFile = new File(dir, UUID.randomUUID().toString() + ".pdf");

                OutputStream outputStream = new FileOutputStream(resultFile);
                byte[] buffer = new byte[4096];
                int numberOfBytesRead;
                // If the resolver returns a null stream, nothing is copied and the path of an
                // empty file is still returned.
                if (inputStream != null) {
                    while ((numberOfBytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, numberOfBytesRead);
                    }
                }
                outputStream.flush();
                outputStream.close();
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is not the shared content.
                resultFile.delete();
                return null;
            }

            return resultFile.getPath();
        } else if (originalUri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
            return originalUri.getPath();
        } else {
            return null;
        }
    }
}
