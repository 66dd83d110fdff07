/*
 * Process-wide fax client built on ApiClient. Each public method pairs a Callable that yields a
 * URL with either a response type, a response parser or a Callable that yields a request body. It
 * hands these to the inherited request helpers, which return RxJava Single or Completable results.
 * URLs are built from ConfigManager's base URL when the task runs, not when the method is called.
 * getInstance creates the single instance lazily and thread-safely.
 */
package com.elromex.starfax.api;

import android.content.Context;

import com.elromex.starcommon.api.ApiClient;
import com.elromex.starcommon.api.ApiClient2;
import com.elromex.starcommon.config.ConfigManager;
import com.elromex.starcommon.models.UserDid;
import com.elromex.starcommon.utils.UrlBuilder;
import com.elromex.starfax.models.FaxFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FaxApi extends ApiClient implements FaxService {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile FaxApi instance;

    private static final Logger log = LoggerFactory.getLogger(FaxApi.class);

    private FaxApi(Context context) {
        super(context, new ApiClient2());
    }

    public static FaxApi getInstance(Context context) {
        FaxApi localInstance = instance;
        if (localInstance == null) {
            synchronized (FaxApi.class) {
                localInstance = instance;
                if (localInstance == null) {
                    // Keeps the application context so the singleton does not hold a caller's
                    // Activity alive. The context passed on any later call is ignored.
                    instance = localInstance = new FaxApi(context.getApplicationContext());
                }
            }
        }
        return localInstance;
    }


    public io.reactivex.Single<List<UserDid>> getDids(int customerId) {
        return request(DidsUrlTask.create(customerId), UserDid.class);
    }

    public io.reactivex.Single<List<FaxFile>> getFaxes(int userId, int folderId) {
        // The list is fetched per folder, so each parsed fax is stamped with that folder id before
        // it reaches subscribers.
        return request(FaxesUrlTask.create(userId, folderId), FaxFile.class)
                .map(FolderAssignFunction.create(folderId));
    }


    /**
     * Built synchronously. For example, user 5, fax 12 and PDF give user_id=5, fax_job_id=12,
     * extension=pdf and redirect=true as the query on /users/fax/fileurl.
     */
    public URL getFaxFileUrl(int userId, int faxId, FaxFileFormat format) throws MalformedURLException {
        URL url = new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/users/fax/fileurl")
                .putQueryParam("user_id", userId)
                .putQueryParam("fax_job_id", faxId)
                .putQueryParam("extension", format.extension)
                .putQueryParam("redirect", Boolean.TRUE.toString())
                .build();
        log.debug("getFaxFileUrl: {}", url);
        return url;
    }

    public io.reactivex.Single<byte[]> downloadFaxFile(int userId, int faxId, FaxFileFormat format) {
        return requests.get(DownloadFaxFileTask.create(this, userId, faxId, format), RawBytesParser.getInstance());
    }

    public io.reactivex.Completable moveFax(int folderId, int faxJobId, int from_folderId, int userId) {
        // The URL names the folder the fax is in now; the form body carries the destination
        // folder.
        return requests.post(FaxUrlTask.create(userId, from_folderId, faxJobId), FolderMoveBodyTask.create(folderId));
    }


    public io.reactivex.Completable sendFax(String orgDid, List<String> termDids, String token,
                           int userId, File file, FaxRequest options) {
        return requests.post(FaxListUrlTask.create(userId), SendFaxBodyTask.create(orgDid, termDids, token, options, file));
    }

    public io.reactivex.Completable updateFax(String orgDid, List<String> termDids, int userId,
                             int folderId, int faxJobId, FaxSendOptions options) {
        return requests.put(SendFaxUrlTask.create(userId, folderId, faxJobId, orgDid, termDids, options), EmptyBodyTask.getInstance());
    }

    public io.reactivex.Single<String> getToken(int userId) {
        return requests.get(TokenUrlTask.create(userId), TokenParser.getInstance());
    }
}
