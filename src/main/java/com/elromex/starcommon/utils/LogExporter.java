/*
 * Gathers app log files for export and supplies small identity helpers for the report.
 * getLogFilePaths walks every logback logger for file appenders and adds any zip archives lying
 * beside their files. zipFiles packs those paths into logs.zip under the cache tmp folder.
 * createLogEmailIntent then wraps the archive in a send intent through a FileProvider URI, adds a
 * chooser, and grants read access to the receiving packages. The device id is a SHA-1 of
 * ANDROID_ID, cached in a static field after the first call.
 */
package com.elromex.starcommon.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;

import com.elromex.starcommon.R;
import com.elromex.starcommon.models.User;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.LoggerFactory;

public class LogExporter {

    /**
     * Filled by the first getDeviceId call and never cleared, so later calls return it unchanged
     * whatever context they pass.
     */
    private static String deviceId;
    private static final org.slf4j.Logger log = LoggerFactory.getLogger(LogExporter.class);

    public static String getDeviceId(Context context) {
        if (deviceId == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // If ANDROID_ID is null, sha1 logs the error and returns an empty string; that empty
            // string is then cached, because it is not null.
            deviceId = Sha1Util.sha1(androidId);
        }
        return deviceId;
    }

    /**
     * The names are joined by a space when both are present, either one is returned alone if the
     * other is empty, and "(no name)" is returned when both are empty; for example, first null and
     * last "Smith" gives "Smith".
     */
    public static String getUserDisplayName(User user) {
        if (user == null) {
            return "";
        }

        String firstName = user.getFirstName();
        String lastName = user.getLastName();

        boolean noFirstName = TextUtils.isEmpty(firstName);
        boolean noLastName = TextUtils.isEmpty(lastName);

        if (noFirstName) {
            return noLastName ? "(no name)" : lastName;
        } else {
            return !noLastName ? firstName + " " + lastName : firstName;
        }
    }

    /**
     * Each part is added only when non-null: street and city are separated by a newline, and
     * country follows after ", ". For example, city "Oslo" and country "Norway" with no street
     * gives "Oslo, Norway". The user must not be null.
     */
    public static String getUserAddress(User user) {
        StringBuilder buf = new StringBuilder();

        if (user.getAddressStreet1() != null) {
            buf.append(user.getAddressStreet1());
        }
        if (user.getAddressCity() != null) {
            if (buf.length() > 0) {
                buf.append('\n');
            }
            buf.append(user.getAddressCity());
        }
        if (user.getAddressCountry() != null) {
            if (buf.length() > 0) {
                buf.append(", ");
            }
            buf.append(user.getAddressCountry());
        }

        return buf.toString();
    }

    public static Intent createLogEmailIntent(Context context, String authority, String subject, String body) {
        // The order matters: paths are collected and zipped first, and only then is the archive
        // measured, so the size in the body is that of logs.zip.
        String[] logFilePaths = LogExporter.getLogFilePaths();

        File tmpDirPath = new File(context.getCacheDir(), "tmp");
        File zipFilePath = new File(tmpDirPath, "logs.zip");

        // zipFiles logs failures instead of throwing them, so the intent is still built even when
        // the archive could not be written in full.
        zipFiles(logFilePaths, zipFilePath);

        String logSize = org.apache.commons.io.FileUtils.byteCountToDisplaySize(zipFilePath.length());

        log.info("file: {}, size: {}", zipFilePath.getAbsolutePath(), logSize);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.log_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n\nLog size: %s", body, logSize));
        // The authority must name a FileProvider whose paths cover the cache tmp folder; otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri attachmentUri = FileProvider.getUriForFile(context, authority, zipFilePath);
        emailIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
        // setType replaces the earlier text/plain value, so the intent carries message/rfc822.
        emailIntent.setType("message/rfc822");
        Intent chooserIntent = Intent.createChooser(emailIntent, context.getString(R.string.log_chooser));

        // Read access on the archive URI goes to the package of each activity the chooser intent
        // resolves to, so they can open the attachment.
        PermissionUtils.grantUriPermissionToAll(context, chooserIntent, attachmentUri);

        return chooserIntent;
    }

    /**
     * A Set removes duplicates when several loggers share one appender or several log files share
     * one folder. The returned array follows HashSet order, which is not stable.
     */
    public static String[] getLogFilePaths() {
        Set<String> fullLogPaths = new HashSet<>();
        // The cast holds only when logback is the bound SLF4J implementation; any other binding
        // throws ClassCastException here.
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        List<Logger> loggers = lc.getLoggerList();
        for (Logger logger : loggers) {
            Iterator<Appender<ILoggingEvent>> iterator = logger.iteratorForAppenders();
            while (iterator.hasNext()) {
                Appender<ILoggingEvent> appender = iterator.next();
                if (appender instanceof FileAppender) {
                    String fullName = ((FileAppender) appender).getFile();
                    fullLogPaths.add(fullName);
                }
            }
        }

        Set<String> oldLogPaths = new HashSet<>();
        for (String fullLogPath : fullLogPaths) {
            File fullLogPathFile = new File(fullLogPath);
            // Only files that exist are used to locate a folder, so an appender whose file has not
            // been created yet adds no archives.
            if (fullLogPathFile.isFile()) {
                File dir = fullLogPathFile.getParentFile();
                File[] files = dir.listFiles();
                for (File file : files) {
                    // The match is on names ending in "zip" with no dot required, so any zip
                    // archive in the log folder is included.
                    if (file.getName().endsWith("zip")) {
                        oldLogPaths.add(file.getAbsolutePath());
                    }
                }
            }
        }
        fullLogPaths.addAll(oldLogPaths);

        return fullLogPaths.toArray(new String[fullLogPaths.size()]);
    }

    /**
     * Compresses the given files into an archive.
     */
    public static void zipFiles(String[] sourcePaths, File archivePath) {
        byte data[] = new byte[2048];

        File parentFile = archivePath.getParentFile();
        // mkdirs returns false when the folder already exists, so isDirectory is checked as well;
        // the method returns early only when the folder is truly missing.
        if (!parentFile.mkdirs() && !parentFile.isDirectory()) {
            log.error("Can't create parent directories: {}", parentFile.getAbsolutePath());
            return;
        }

        try {
            FileOutputStream dest = new FileOutputStream(archivePath);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

            for (String path : sourcePaths) {
                FileInputStream fi = new FileInputStream(path);
                BufferedInputStream origin = new BufferedInputStream(fi, 2048);

                // Each entry is named by the text after the last '/', so two sources with the same
                // file name in different folders produce the same entry name, which
                // ZipOutputStream rejects with a ZipException caught below.
                ZipEntry entry = new ZipEntry(path.substring(path.lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;
                // Copies in chunks of up to 2048 bytes until read returns -1 at end of file.
                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            out.close();
        } catch (Exception e) {
            log.error("Can't create zip file\n", e);
        }
    }

}
